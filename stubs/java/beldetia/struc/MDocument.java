/*
 * Stand-in for the maker's beldetia.struc.MDocument (not served by any registry):
 * the document that holds a molecule (as an MChemicalStruct) and other drawn objects.
 */
package beldetia.struc;

import beldetia.struc.graphics.MChemicalStruct;

import java.util.ArrayList;
import java.util.List;

public class MDocument {
    private final List<MObject> objects = new ArrayList<MObject>();

    public MDocument(Molecule molecule) {
        objects.add(new MChemicalStruct(molecule));
    }

    public void addObject(MObject object) {
        objects.add(object);
    }

    public boolean contains(MObject object) {
        return objects.contains(object);
    }

    public MObject getObject(int i) {
        return objects.get(i);
    }

    public int getObjectCount() {
        return objects.size();
    }

    public void removeObject(int i) {
        objects.remove(i);
    }
}
