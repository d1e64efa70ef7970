/*
 * Single callback asking the implementer to fetch the next batch.
 */
package prisaro.artacomputer.com.childrenpark.interfaces;

public interface OnLoadMoreListener {
    void loadMore();
}
