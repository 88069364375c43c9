package common;

/**
 * Defines the contract for filter classes.
 *
 * @param <T> the types of element that can be filtered.
 */
public interface Filter<T> {
    /**
     * Determines whether the given element matches the filter criteria.
     *
     * @param t the element to determine.
     * @return 'true' if the element meets the filtering criteria, 'false' otherwise.
     */
    boolean accept(@androidx.annotation.RecentlyNonNull T t);
}
