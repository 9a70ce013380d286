/*
 * Holds one drum kit's per-pad settings (sample source, color, stop-on-release, loop, choke group
 * and volume) in parallel arrays indexed by pad number, along with the kit's name, id and tempo.
 * Three constructors fill these arrays: an empty kit of a given size, a kit of loaded sample ids,
 * or a kit of file paths. The last two copy their inputs through load. buildChokeGroups indexes
 * pads by choke number, setPadChokeGroup keeps that index in step with the choke array, and toJson
 * writes everything out keyed by one-based pad number.
 */
package com.melvatia.drumpadmachine.audio;

import android.util.SparseArray;

import com.melvatia.drumpadmachine.AppDialogs;
import com.melvatia.drumpadmachine.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DrumKit {
	private String name;
	private String id;
	private int tempo = 120;
	private String[] files;
	private int[] sampleIds;
	private byte[] colors;
	private boolean[] stopOnRelease;
	private boolean[] looped;
	private int[] choke;
	private int[] volume;
	private SparseArray<ArrayList<Integer>> chokeGroups;
	private String directory;
	/**
	 * When true, pads are identified by sampleIds and files is left null. When false, files holds
	 * the paths. Each constructor sets it explicitly.
	 */
	private boolean noFiles = true;
	/**
	 * checkFile returns this flag for files that exist. The first two constructors clear it; the
	 * file-path constructor leaves it true.
	 */
	private boolean valid = true;

	public DrumKit(String _name, String _id, int _size) {
		name = _name;
		id = _id;
		files = new String[_size];
		colors = new byte[_size];
		stopOnRelease = new boolean[_size];
		looped = new boolean[_size];
		choke = new int[_size];
		volume = new int[_size];
		// Every pad of a new empty kit starts at volume 125. The choke values are all zero, so no
		// choke groups are built.
		Arrays.fill(volume, 125);
		noFiles = false;
		buildChokeGroups( _size );
		valid = false;
	}

	public DrumKit(String _name, String _id, int[] _samples, byte[] _colors, boolean[] _stopsOnRelease, boolean[] _loops,
			int[] _chokes, int[] _volumes, int _tempo) {
		// The sample-id length sets how many pads toJson writes in this mode.
		sampleIds = new int[_samples.length];
		System.arraycopy(_samples, 0, sampleIds, 0, _samples.length);
		noFiles = true;
		load(_name, _id, _colors, _stopsOnRelease, _loops, _chokes, _volumes, _tempo);
		valid = false;
	}
	
	public DrumKit(String _name, String _id, String[] _files, byte[] _colors, boolean[] _stopsOnRelease, boolean[] _loops,
			int[] _chokes, int[] _volumes, int _tempo) {
		files = new String[_files.length];
		System.arraycopy(_files, 0, files, 0, _files.length);
		noFiles = false;
		if( _files != null ){
			if( _files.length > 1 ){
				try{
					String[] f = _files[0].split( "/" );
					if( f != null ){
						if( f.length > 0 ){
							// For a first path of "/sdcard/kits/a.wav", the last split piece is
							// "a.wav", so directory becomes "/sdcard/kits/". With one file or
							// fewer, directory stays null.
							directory = _files[0].substring( 0, _files[0].lastIndexOf( f[f.length - 1] ) );
						}
					}
				}catch( Exception e ){
					
				}
			}
		}
		load(_name, _id, _colors, _stopsOnRelease, _loops, _chokes, _volumes, _tempo);
	}

	private void load(String _name, String _id, byte[] _colors, boolean[] _stopsOnRelease, boolean[] _loops, int[] _chokes,
			int[] _volumes, int _tempo) {
		name = _name;
		id = _id;

		colors = new byte[_colors.length];
		System.arraycopy(_colors, 0, colors, 0, _colors.length);

		stopOnRelease = new boolean[_stopsOnRelease.length];
		System.arraycopy(_stopsOnRelease, 0, stopOnRelease, 0, _stopsOnRelease.length);

		looped = new boolean[_loops.length];
		System.arraycopy(_loops, 0, looped, 0, _loops.length);

		choke = new int[_chokes.length];
		System.arraycopy(_chokes, 0, choke, 0, _chokes.length);
		
		volume = new int[_volumes.length];
		System.arraycopy(_volumes, 0, volume, 0, _volumes.length);

		tempo = _tempo;

		// The pad count is taken from the colors array, the same length getSize reports.
		buildChokeGroups( _colors.length );
	}

	/**
	 * Pads whose choke value is zero or negative join no group. For example, choke {0,2,2,1} gives
	 * group 2 → [1,2] and group 1 → [3]. The map is rebuilt from scratch on each call.
	 */
	private void buildChokeGroups(int _size) {
		chokeGroups = new SparseArray<ArrayList<Integer>>( 0 ); 
		for( int i = 0; i < _size; i++ ){
			if( choke[i] > 0 ){
				ArrayList<Integer> assignTo = chokeGroups.get( choke[i] );
				if( assignTo == null ){
					assignTo = new ArrayList<Integer>( 2 );
					chokeGroups.put( choke[i], assignTo );
				}
				assignTo.add( Integer.valueOf(i) );
			}
		}
	}

	void setTempo(int d) {
		tempo = d;
	}

	void setValid( boolean v ) {
		valid = v;
	}

	boolean checkFile(File f) {
		return FileUtils.isMissing(f) ? false : valid;
	}

	boolean checkDirectory() {
		try{
			// A null directory makes the File constructor throw a NullPointerException. That
			// exception is caught here, and the method falls back to the valid flag.
			File newDir = new File( directory );
			return checkFile( newDir );
		}catch( Exception e ){
			e.printStackTrace();
		}
		return valid;
	}

	boolean isNoFiles() {
		return noFiles;
	}

	int getSampleId(int _id) {
		return sampleIds[_id];
	}

	String getFile(int _id) {
		return files[_id];
	}

	public void setPadSample(int _id, String _file) {
		files[_id] = _file;
	}

	public String getId() {
		return id;
	}

	public byte getColor(int _id) {
		return colors[_id];
	}

	public void setPadColor(int _pieceId, byte _color) {
		colors[_pieceId] = _color;
	}

	boolean isStopOnRelease(int _id) {
		return stopOnRelease[_id];
	}

	public void setPadStopOnRelease(int _pieceId, boolean _sor) {
		stopOnRelease[_pieceId] = _sor;
	}

	boolean isLooped(int _id) {
		return looped[_id];
	}

	public void setPadLooped(int _pieceId, boolean _looped) {
		looped[_pieceId] = _looped;
	}

	int getChoke(int _id) {
		return choke[_id];
	}

	public void setPadChokeGroup(int _pieceId, int _group) {
		// The old group is read before choke is overwritten, so the pad can be removed from it.
		int previous = choke[_pieceId];
		choke[_pieceId] = _group;
		ArrayList<Integer> assignTo = chokeGroups.get( _group );
		//leave the previous group
		ArrayList<Integer> previousGroup = chokeGroups.get( previous );
		if( previousGroup != null ){
			// Wrapping the id as an Integer selects ArrayList.remove(Object), which removes the
			// pad by value rather than by list index. Emptied lists stay in the map.
			previousGroup.remove( Integer.valueOf( _pieceId ) );
		}
		// Group 0 means the pad is left in no group. Reassigning the same group removes the pad
		// and re-adds it at the end of that list.
		if( _group != 0 ){
			//assign to group
			if( assignTo == null ){
				assignTo = new ArrayList<Integer>( 1 );
				chokeGroups.put( _group, assignTo );
			}
			assignTo.add( Integer.valueOf( _pieceId ) );
		}
	}

	int getVolume(int _id) {
		return volume[_id];
	}

	int getSize() {
		return colors.length;
	}

	/**
	 * Returns null for a number that never had a member, but may return an empty list once every
	 * member has left.
	 */
	public ArrayList<Integer> getChokeGroup(int _group) {
		return chokeGroups.get( _group );
	}

	public JSONObject toJson(boolean excludePath) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put( "id", id );
		jo.put( "name", name );
		jo.put( "tempo", tempo );
		JSONObject fileObjs = new JSONObject();
		jo.put( "files", fileObjs );
		if( noFiles ){
			for( int i = 0; i < sampleIds.length; i++ ){
				JSONObject char_jo = new JSONObject();
				fileObjs.put( Integer.toString( i + 1 ), char_jo );
				char_jo.put( "color", AppDialogs.colorToString(colors[i]) );
				// stopOnRelease is written as the string "1" or "0", while looped is written as a
				// JSON boolean.
				char_jo.put( "stopOnRelease", stopOnRelease[i] ? "1" : "0" );
				char_jo.put( "looped", looped[i] );
				char_jo.put( "choke", choke[i] );
				char_jo.put( "volume", volume[i] );
			}
		} else {
			for( int i = 0; i < files.length; i++ ){
				JSONObject char_jo = new JSONObject();
				fileObjs.put( Integer.toString( i + 1 ), char_jo );
				// Pads with a null or empty path get no filename key, but their other settings are
				// still written.
				if( files[i] != null && !files[i].isEmpty() ){
					if( excludePath ){
						// Keeps only the text after the last slash: "/sdcard/kits/a.wav" becomes
						// "a.wav". A path without a slash gives lastIndexOf -1 plus 1, which is 0,
						// so the whole string is kept.
						char_jo.put( "filename", files[i].substring( files[i].lastIndexOf( "/" ) + 1 ));
					} else {
						char_jo.put( "filename", files[i] );
					}
				}
				char_jo.put( "color", AppDialogs.colorToString(colors[i]) );
				char_jo.put( "stopOnRelease", stopOnRelease[i] ? "1" : "0" );
				char_jo.put( "looped", looped[i] );
				char_jo.put( "choke", choke[i] );
				char_jo.put( "volume", volume[i] );
			}
		}
		return jo;
	}
}
