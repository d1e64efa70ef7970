/*
 * Holds one content item whose type string is mapped to a view-type code and whose content path
 * yields a file name and extension.
 */
package prisaro.artacomputer.com.childrenpark.model;

public class SubSectionContentModel {
    private String id;
    private String content;
    private String type;

    public SubSectionContentModel(String id, String content, String type) {
        this.id = id;
        this.content = content;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * Maps "text" to 0, "file" to 2, and "image", "html" and "html5" all to 1, while any other
     * string gives -1. The comparison is case-sensitive.
     */
    public int getType() {
        if (type.equals("text"))
            return 0;
        else if (type.equals("image"))
            return 1;
        else if (type.equals("file"))
            return 2;
        else if (type.equals("html"))
            return 1;
        else if (type.equals("html5"))
            return 1;
        else
            return -1;
    }

    /**
     * Splits on every dot and keeps the last piece, so "docs/a.b.pdf" gives "pdf"; content with no
     * dot returns the whole string.
     */
    public String getFileExtension() {
        String[] filenameArray = content.split("\\.");

        return filenameArray[filenameArray.length - 1];
    }

    /**
     * Takes everything after the last slash, so "docs/a.pdf" gives "a.pdf"; with no slash
     * lastIndexOf is -1 and the whole content is returned.
     */
    public String getFileName() {
        return content.substring(content.lastIndexOf("/") + 1);
    }
}
