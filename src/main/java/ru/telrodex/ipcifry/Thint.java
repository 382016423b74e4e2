/*
 * Remembers the last hint's position, value and index and times its fade-in. set_value restarts
 * the clock only when one of the three changes.
 */
package ru.telrodex.ipcifry;

public class Thint {
	
	private int old_value=0;
	private int old_index=-1;
	private long start_time=0;
	private int old_pos=-1;
	private boolean hint_delay;
	private final static int BEFORE_SHOW_TIME=2000;
	private final static int SHOW_TIME=500;
	
	public Thint(boolean delay){
	  hint_delay = delay;
	}
	public void set_value(int pos, int value, int index){
		if((pos==old_pos)&&(old_value==value)&&(index==old_index)) return;
		start_time = System.currentTimeMillis();
		old_pos = pos;
		old_value = value;
		old_index = index;
		
		
	}
	public int get_old_pos(){
	  return old_pos;	
	}
	/**
	 * With the delay on, the alpha stays 0 for 2000 ms and then rises linearly; 2250 ms after the
	 * change it is (2250 − 2000) / 500 = 0.5.
	 */
	public float get_alpha(){
		long wait = BEFORE_SHOW_TIME;
		if(!hint_delay) wait=0;
		if(System.currentTimeMillis()-start_time<wait) return 0;
		return Math.min(1.0f,(System.currentTimeMillis()-wait-start_time)/(float)SHOW_TIME);
	}
	/**
	 * A zero or negative value shows as an empty string.
	 */
	public String get_text_value(){
		if(old_value>0) return String.valueOf(old_value);
		return "";
	}
	public int get_value(){
		return old_value;
	}
	public int get_index(){
		return old_index;
	}
	public void set_delay(boolean delay){
		hint_delay = delay;
	}
}
