// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.codegen.model;

/**
 * The files generated for one table.
 */
public class CodeCollector {

    private final String table;

    private final Code mapper, repository, entity, dto, service, controller;

    public CodeCollector(String table, Code mapper, Code repository, Code entity, Code dto, Code service, Code controller) {
        this.table = table;
        this.mapper = mapper;
        this.repository = repository;
        this.entity = entity;
        this.dto = dto;
        this.service = service;
        this.controller = controller;
    }

    public String getTable() {
        return table;
    }

    public Code getMapper() {
        return mapper;
    }

    public Code getRepository() {
        return repository;
    }

    public Code getEntity() {
        return entity;
    }

    public Code getDto() {
        return dto;
    }

    public Code getService() {
        return service;
    }

    public Code getController() {
        return controller;
    }
}
