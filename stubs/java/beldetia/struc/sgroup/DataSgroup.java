/*
 * Stand-in for the maker's beldetia.struc.sgroup.DataSgroup (not served by any registry):
 * data (a field name and a value) attached to atoms.
 */
package beldetia.struc.sgroup;

import beldetia.struc.Sgroup;

public class DataSgroup extends Sgroup {
    private String fieldName;
    private String data;

    public DataSgroup() {
        super(ST_DATA);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected Sgroup newInstance() {
        DataSgroup s = new DataSgroup();
        s.fieldName = fieldName;
        s.data = data;
        return s;
    }
}
