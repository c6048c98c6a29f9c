package com.ralmerex.lite.media;

/**
 * One audio file of the media store: display name and path; the sample rate it is given is not
 * kept, as nothing reads it.
 */
public class MusicFile {
	private String name;
	private String path;

	public MusicFile(String name, String path, int sampleRate) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Equal to a MusicFile or a path string with the same path, as PlayerActivity looks a path up.
	 */
	@Override
	public boolean equals(Object o) {
		return path.equals(o instanceof MusicFile ? ((MusicFile) o).path : o);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
