/*
 * Holds an ordered list of music files, the index of the one playing, and a repeat mode that
 * decides which index follows. nextMusicIndex only computes an index, while indexToNext and
 * indexToPrevious move playing and wrap around at both ends.
 */
package com.ralmerex.lite.media;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
	public static final int REPEAT_NO = 1;
	public static final int REPEAT_ONE = 2;
	public static final int REPEAT_ALL = 3;	
	private List<MusicFile> musicFiles;
	private int playing;
	private int mode;
	private byte[] syn = new byte[1];;
	
	public PlayerList() {
		super();
		musicFiles = new ArrayList<MusicFile>();
		playing = 0;
	}	
	public int getPlaying() {
		return playing;
	}
	public void setPlaying(int index) {
		playing = index;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void loadFile(MusicFile file){
		musicFiles.add(file);
	}
	public void loadFile(List<MusicFile> list){
		musicFiles.addAll(list);
	}
	public void reset(){
		musicFiles.clear();
		playing = 0;
	}	
	//根据repeat的类型，得到下一首的位置
	public synchronized int nextMusicIndex(int position){
		synchronized(syn) {
			// With three files at position 2, REPEAT_NO gives -1 and REPEAT_ALL gives 0. A mode
			// other than the three constants, including the initial 0, also gives -1.
			if(mode==REPEAT_NO) {
				if (position >= musicFiles.size() - 1)
					return -1;
				else
					return position + 1;
			} else if (mode == REPEAT_ONE) {
				return position;
			} else if (mode == REPEAT_ALL) {
				if (position >= musicFiles.size() - 1)
					return 0;
				else
					return position + 1;
			}
			return -1;
		}
	}	
	//播放列表中的位置指向下一首
	public synchronized void indexToNext(){
		if(playing < musicFiles.size() - 1) {
			playing = playing + 1;
		} else{
			playing = 0;
		}
	}	
	//播放列表中的位置指向前一首
	public  synchronized void indexToPrevious(){
		if (playing > 0){
			playing = playing - 1;
		}else{
			// On an empty list this sets playing to -1, and the getters below then throw
			// IndexOutOfBoundsException.
			playing = musicFiles.size() - 1;
		}
	}	
	public String getFilePath(){
		return musicFiles.get(playing).getPath();
	}	
	//得到现在播放的音乐名称
	public String getFileName(){
		return musicFiles.get(playing).getName();
	}	
}
