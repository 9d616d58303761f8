/*
 * Stand-in for the maker's com.beldetia.mapper.AutoMapper (not served by any registry):
 * automatic reaction atom mapping. The settings work; the mapping is filled in by the map work.
 * Defaults: COMPLETE style, keep mapping on, mark bonds off.
 */
package com.beldetia.mapper;

import beldetia.struc.RxnMolecule;

public class AutoMapper implements Mapper<RxnMolecule> {
    private MappingStyle mappingStyle = MappingStyle.COMPLETE;
    private boolean keepMapping = true;
    private boolean markBonds = false;

    @Override
    public boolean map(RxnMolecule reaction) {
        throw new UnsupportedOperationException("AutoMapper.map is not available yet");
    }

    public MappingStyle getMappingStyle() {
        return mappingStyle;
    }

    @Override
    public void setMappingStyle(MappingStyle style) {
        this.mappingStyle = style;
    }

    public boolean isKeepMapping() {
        return keepMapping;
    }

    @Override
    public void setKeepMapping(boolean keepMapping) {
        this.keepMapping = keepMapping;
    }

    public boolean isMarkBonds() {
        return markBonds;
    }

    @Override
    public void setMarkBonds(boolean markBonds) {
        this.markBonds = markBonds;
    }
}
