/**
 * Static heap sampler: sample reads free and total memory from the runtime, derives used bytes and
 * keeps the highest used value seen; it always returns false.
 */
public final class MemoryMonitor {
	public static boolean sample() {
		freeBytes = Runtime.getRuntime().freeMemory();
		totalBytes = Runtime.getRuntime().totalMemory();
		usedBytes = totalBytes - freeBytes;

		if (peakUsedBytes < usedBytes)
			peakUsedBytes = usedBytes;

		return false;
	}

	private MemoryMonitor() {
	}

	//	使用メモリの最大値．
	private static long peakUsedBytes = 0;

	private static long freeBytes;
	private static long usedBytes;
	private static long totalBytes;
}
