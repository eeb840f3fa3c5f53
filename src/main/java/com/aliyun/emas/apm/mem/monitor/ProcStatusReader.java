/*
 * Reads the process's /proc/self/status on each refresh and keeps the parsed VmSize, VmRSS and
 * Threads values as a MemoryStats snapshot, along with the snapshot it replaced. One instance is
 * shared through InstanceHolder. getCurrent returns null until refresh has run once, which is why
 * ThreadCountRule refreshes before reading.
 */
package com.aliyun.emas.apm.mem.monitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcStatusReader {
	private MemoryStats current;
	private MemoryStats previous;


	public static ProcStatusReader getInstance() {
		return ProcStatusReader.InstanceHolder.getInstance();
	}

	private final Pattern vmSizePattern = Pattern.compile("VmSize:\\s*(\\d+)\\s*kB");
	private final Pattern vmRssPattern = Pattern.compile("VmRSS:\\s*(\\d+)\\s*kB");
	private final Pattern threadsPattern = Pattern.compile("Threads:\\s*(\\d+)\\s*");

	private ProcStatusReader() {
		super();
	}

	/**
	 * The patterns capture only digits, so parsing fails only when the number exceeds int range,
	 * and then yields 0.
	 */
	private int parseValue(String numStrVal) {
		try {
			return Integer.parseInt(numStrVal);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public MemoryStats getCurrent() {
		return current;
	}

	public void refresh() {
		// The old snapshot moves to previous before a fresh zeroed MemoryStats replaces current,
		// so fields missing from the file read as 0 rather than keeping old values.
		previous = this.current;
		this.current = new MemoryStats();

		try (BufferedReader input = new BufferedReader(new FileReader("/proc/self/status"))) {
			String line;
			while ((line = input.readLine()) != null) {
				// A prefix check picks the line before the regex runs; for "VmRSS:    51200 kB"
				// the captured group is 51200.
				if (line.startsWith("VmSize")) {
					Matcher matcher = vmSizePattern.matcher(line);
					if (matcher.find()) {
						String hexAddr = matcher.group(1);
						current.setVmSize(parseValue(hexAddr));
					}

				}
				else if (line.startsWith("VmRSS")) {
					Matcher matcher = vmRssPattern.matcher(line);
					if (matcher.find()) {
						String hexAddr = matcher.group(1);
						current.setVmRss(parseValue(hexAddr));
					}

				}
				else if (line.startsWith("Threads")) {
					Matcher matcher = threadsPattern.matcher(line);
					if (matcher.find()) {
						String hexAddr = matcher.group(1);
						current.setThreadCount(parseValue(hexAddr));
					}
				}
			}
		}
		catch (IOException filenotfound) {
			// unreadable status file: the fresh stats keep their zero values
		}
	}

	public static abstract class InstanceHolder {
		private InstanceHolder() {
			super();
		}

		public static ProcStatusReader getInstance() {
			return INSTANCE;
		}
		/**
		 * Created when InstanceHolder is first loaded, so class initialization yields one
		 * instance.
		 */
		private static final ProcStatusReader INSTANCE = new ProcStatusReader();
	}
}
