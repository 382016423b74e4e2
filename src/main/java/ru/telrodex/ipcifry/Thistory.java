/*
 * add_history builds a new Thistory_item from the given one and stores it through that object's
 * save(context); the items list is left untouched.
 */
package ru.telrodex.ipcifry;

import android.content.Context;

import java.util.ArrayList;

public class Thistory {
	
  private ArrayList<Thistory_item> items;
 	 
  public Thistory(){
	  items = new ArrayList<Thistory_item>();
	  		  
  }
  public void add_history(Thistory_item item , Context context){
 	 Thistory_item new_item = new Thistory_item(item);
 	 new_item.save(context);
  }
 	
 	


}
