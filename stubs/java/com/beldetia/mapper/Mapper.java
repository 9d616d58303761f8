/*
 * Stand-in for the maker's com.beldetia.mapper.Mapper (not served by any registry):
 * marks the matching parts of an object with the same identifier.
 */
package com.beldetia.mapper;

public interface Mapper<T> {

    /** Mapping styles. */
    enum MappingStyle {
        /** Maps all atoms that correspond. */
        COMPLETE,
        /** Maps the atoms that stay the same. */
        MATCHING,
        /** Maps the atoms of the reaction centre. */
        CHANGING
    }

    /** Maps the item; true when the mapping succeeded. */
    boolean map(T item);

    void setMappingStyle(MappingStyle style);

    void setKeepMapping(boolean keepMapping);

    void setMarkBonds(boolean markBonds);
}
