// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.codegen.model;

public enum OrmEnum {
    MYBATIS
}
