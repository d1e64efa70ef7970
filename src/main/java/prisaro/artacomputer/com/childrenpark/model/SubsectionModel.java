package prisaro.artacomputer.com.childrenpark.model;

/**
 * Child row of a SectionModel: one part of a book.
 */
public class SubsectionModel {
    private String id;
    private String name;

    public SubsectionModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
