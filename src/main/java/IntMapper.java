/**
 * Single-method callback that takes an int and returns an int.
 */
public interface IntMapper {
	int map(int indexToAdjust);
}
