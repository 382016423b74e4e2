/*
 * Tracks which pair of board positions a hint points at and draws a pulsing glow there. next steps
 * through the game's good pairs, wrapping to the first after the last, and records the selection
 * time that draw_flash uses to phase its animation.
 */
package ru.telrodex.ipcifry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

public class Thelps {
  public  static final String TAG = "iplus32";
  public  int                 pos1;
  public  int                 pos2;
  public int                  gp_index=-1;
  private long                select_start=0;


	 	
  public Thelps(){
 	 init();
  }
  public Thelps(Thelps h){
	  pos1 = h.pos1;
	  pos2 = h.pos2;
	  gp_index = h.gp_index;
	  select_start = h.select_start;
  }
  private void init(){
 	 Log.d(TAG,"HELPS INIT!!!");
 	 
 	 pos1=-1;
 	 pos2=-1;
 	 gp_index = -1;
 	 select_start = 0;
 	 
 	 
  }
  /**
   * When there are no good pairs, clears the selection and returns false. Otherwise it advances
   * one pair; after the last pair it resets the index to -1 and loops, so the first pair is
   * chosen.
   */
  public boolean next(Tgame g){
	  
 	  if(g.get_numbersInfo().get_good_pairs_count()==0){
 		 clear();
 		 return false;
 	  }
 	  do{
 		 int next = gp_index+1;
 		 if(next<g.get_numbersInfo().get_good_pairs().size()) {
 		   pos1 = g.get_numbersInfo().get_good_pairs().get(next).x;
 		   pos2 = g.get_numbersInfo().get_good_pairs().get(next).y;
 		   gp_index = next;
 		   select_start = System.currentTimeMillis();
  	       return true;
 	     }else{
 		   gp_index=-1;
 	     }
 	  }while(true);
  }
  public void clear(){
	 init();
  }
  public void draw(Canvas canvas, Rect rect, int fg_color, int pos_index){
	  
	  if(pos_index!=pos1 && pos_index!=pos2) return;
	  draw_flash(canvas, rect, fg_color);
  }	
  public void draw_flash(Canvas canvas, Rect rect, int fg_color){
	  
	  // The phase repeats every 1000 ms, with per between -0.1 and 0.1. At 250 ms per is sin 90° ×
	  // 0.1 = 0.1, so a 100-pixel cell is inset 12 pixels per side.
	  float per = (float)Math.sin(Math.toRadians(((System.currentTimeMillis()-select_start)%1000)/1000.0f*360.0f%360.0f))*0.1f;
	  
	  // checked_rect - УМЕНЬШЕННЫЙ
	  Rect checked_rect = new Rect((int)(2+rect.left+rect.width()*per),
			  (int)(2+rect.top+rect.height()*per),
			  (int)(-2+rect.right-rect.width()*per),
			  (int)(-2+rect.bottom-rect.height()*per));
	  
	  
	  	
	  
	  Paint pp;
	  
	  pp = new Paint();   
      pp.setStyle(Paint.Style.FILL);
	  
      // The radius is the longer side divided by 1.5, and the colour fades from alpha 200 at the
      // centre to 0 at the radius.
      float radius=Math.max(checked_rect.width(),checked_rect.height());
      radius/=1.5f;
      
      pp.setShader(new RadialGradient(checked_rect.centerX(),checked_rect.centerY(), radius, Color.argb(200,
    		  Color.red(fg_color),Color.green(fg_color),Color.blue(fg_color)),
    		  Color.argb(0,
    		  Color.red(fg_color),Color.green(fg_color),Color.blue(fg_color)),
    		  Shader.TileMode.MIRROR));
      
      
      canvas.drawCircle(checked_rect.centerX(),checked_rect.centerY(), radius, pp);
      
      
      
  }
  
  
	
}
