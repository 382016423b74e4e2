/*
 * Runs the game's render loop on its own thread. Each pass locks the SurfaceHolder's canvas and
 * rebuilds the layout rectangles from the canvas clip bounds: top menu, bottom bar, scrollbar and
 * number field. It then draws the background, numbers, panels, scrollbar, buttons, numbers info
 * and messages. The volatile runFlag and static _pause let other threads stop or pause the loop.
 * The first drawn frame sets the initial vertical scroll, builds the bottom-bar buttons and
 * prepares the background paint. Every frame also hands fresh scroll limits to the touch handler.
 */
package ru.telrodex.ipcifry;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;

//**************************************************************************************************
// класс, обеспечивающий отрисовку холста
class DrawThread extends Thread
{
	/**
	 * Loop condition of run(); volatile so a setRunning(false) call from another thread is seen
	 * and the loop ends after its current pass.
	 */
	private volatile boolean runFlag = false;
	private SurfaceHolder surfaceHolder;
	private MySurfaceView my_surf;
	/**
	 * Null until run() starts; the button click handlers and all drawing read it.
	 */
	public Tgame game = null;	
	/**
	 * Start time of the last drawn frame, used to pace frames; it is not refreshed while paused.
	 */
	private long prevTime;	
	public Rect rect_top_menu = new Rect(0,0,0,0);
	public Rect rect_bottom_bar = new Rect(0,0,0,0);
	/**
	 * While the scrollbar is off, this has zero width at the right edge, so the number field keeps
	 * the full width.
	 */
	public Rect rect_scroll_bar = new Rect(0,0,0,0);
	/**
	 * Number field after touch scaling and horizontal offset; rect_numbers_full is the same field
	 * unscaled and unshifted, and it is used for scroll limits.
	 */
	public Rect rect_numbers  = new Rect(0,0,0,0);
	public Rect rect_numbers_full  = new Rect(0,0,0,0);
	/**
	 * Order matters: change_buttons_state addresses entries by index 0..6, and the mix button
	 * added last shares slot 0 with the add button.
	 */
	public ArrayList<IP_button> buttons = new ArrayList<IP_button>();	
	private long last_exit_click_time = 0;
	/**
	 * Window in ms for the exit button's second click to count as confirmation.
	 */
	private int EXIT_TIME = 3000;
	public static volatile boolean _pause;
	private final static String TAG = "iplus32";
	/**
	 * Minimum ms from one frame start to the next check; with the extra 10 ms sleep below, frames
	 * start at least 30 ms apart, which gives at most about 33 fps.
	 */
	private static float FRAME_PERIOD = 20; 
	/**
	 * Created lazily by prepare_background and reused to paint panels when they are set to
	 * transparent.
	 */
	public Paint bg_paint = null;

	public DrawThread(SurfaceHolder surfaceHolder, MySurfaceView my_surf) 
	{
		Log.d(TAG, "DrawThread start");
		_pause = false;
		this.surfaceHolder = surfaceHolder;
		this.my_surf = my_surf;
		Log.d(TAG, "DrawThread end");
	}

	public void setRunning(boolean run) 
	{
		runFlag = run;
	}


	@SuppressLint("WrongCall")
	@RequiresApi(api = 23)
	@Override
	public void run() 
	{
		Log.d(TAG, "DrawThread run start");
        Canvas canvas;
		// The game object must be ready before apply_setup and before any frame uses game.setup.
		game = Tgame.get(my_surf.getContext());			


		prevTime = System.currentTimeMillis();
		game.apply_setup();
		boolean first_frame = true;

		while (runFlag) 
		{
			try 
			{
				// Синхронизация кадров				
				long now = System.currentTimeMillis();
				// Example: a frame that took 8 ms gives elapsed 8, so the thread sleeps 12 ms and
				// then 10 more.
				long elapsedTime = now - prevTime;
				if (elapsedTime < FRAME_PERIOD) 
				{
					try 
					{
						Thread.sleep((int)(FRAME_PERIOD - elapsedTime));
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}

				try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}

			
				
				// While paused, the thread sleeps 2 s per check and draws nothing, so resuming can
				// lag by up to about 2 s.
				if (DrawThread._pause) 
				{
					try {Thread.sleep(2000);} catch (InterruptedException e) {e.printStackTrace();}									
					continue;
				}

				
				prevTime = System.currentTimeMillis();				
				canvas = null;
					
				// получаем объект Canvas и рисуем
				try 
				{
					// lockCanvas returns null while the surface is not ready; that case is skipped
					// below.
					canvas = surfaceHolder.lockCanvas(null);	

					synchronized (surfaceHolder) 
					{
						// A continue inside the try still runs the finally block. A null canvas
						// posts nothing. If touch is null, the locked canvas is posted back
						// undrawn.
						if (canvas == null) continue;
						if (my_surf.touch == null)  continue;
			
						Rect temp = canvas.getClipBounds();
						
						// Keeps the game's screen size in step with the canvas, for example after
						// rotation.
						if (game.setup.screen.x != temp.width() || game.setup.screen.y != temp.height() )
							{game.setup.set_screen_size( new Point(temp.width(),temp.height()) );}							
		
						if (my_surf.touch == null)  continue;
						
						// The top panel is 25 dp tall and the bottom bar 50 dp, converted to
						// pixels for the current density.
						rect_top_menu.set(temp.left,temp.top,temp.right,IPfunc.convertDpToPixel(25, my_surf.getContext())); 
						int old_bottom_bar_top_pos = rect_bottom_bar.top;
							rect_bottom_bar.set(0,temp.bottom - IPfunc.convertDpToPixel(50, my_surf.getContext()),temp.right,temp.bottom); 
						// On the first frame the old top is 0, so this runs while the list is
						// still empty; later it keeps the buttons on a bar that moved after a size
						// change.
						if (old_bottom_bar_top_pos != rect_bottom_bar.top) //если сдвинулась панель - перепозиционируем кнопки
							{recalc_button_position();}
						if (game.setup.get_scrollbar())
							rect_scroll_bar.set(temp.right - IPfunc.convertDpToPixel(20, my_surf.getContext()), rect_top_menu.bottom, temp.right, rect_bottom_bar.top);
						else
							rect_scroll_bar.set(temp.right, rect_top_menu.bottom, temp.right, rect_bottom_bar.top);
						
						// Width is scaled by the pinch scale. Example: 1080 px screen, 60 px
						// scrollbar, scale 1.5 gives (1080-60)*1.5 = 1530 px, then shifted by the
						// touch handler's left offset.
						rect_numbers.set(0, rect_top_menu.bottom, (int)((temp.right - rect_scroll_bar.width()) * my_surf.touch.get_scale()), rect_bottom_bar.top);
						rect_numbers.offset((int)my_surf.touch.get_left(),0); 

						rect_numbers_full.set(0, rect_top_menu.bottom, temp.right - rect_scroll_bar.width(), rect_bottom_bar.top);
						
						// размер ячейки числа: ширина - девятая часть поля, высота - по золотому сечению
						PointF number_size = new PointF(rect_numbers.width()/9.0f,rect_numbers.width()/9.0f*1.618034f);
							
						if (first_frame)
						{			
							// The scroll offset is zero or negative, so starting at top row 4 with
							// 183.4 px rows sets top to -733.6.
							my_surf.touch.set_top(-number_size.y * game.get_top_row_on_start());
							add_buttons();   
							prepare_background(temp);
							first_frame = false;
						}
							
						// Recomputed every frame because row count, scale and field size can
						// change.
						set_touch_limits(rect_numbers_full, number_size);

						Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
						p.setStyle(Paint.Style.FILL);
						// The background goes first so everything else draws over it.
						draw_background(canvas);
						// поле с числами							
						game.draw_numbers(canvas,rect_numbers, my_surf.touch.get_left(),my_surf.touch.get_top());											
							

						//прорисовка цветных полос сверху и снизу							
						if (game.setup.is_transparent_panels() == false)
						{
							p.setColor(game.setup.active_mode().get_bg_color());
							canvas.drawRect(rect_top_menu,p);
							canvas.drawRect(rect_bottom_bar,p);
						}
						else
						{							
							canvas.drawRect(rect_top_menu,bg_paint);
							canvas.drawRect(rect_bottom_bar,bg_paint);	
						}
							
						// Passes the scroll offset, the total content height (rows times row
						// height) and the visible field height.
						if (my_surf.scrollbar != null)
							my_surf.scrollbar.draw(canvas, rect_scroll_bar, my_surf.touch.get_top(), game.get_rows() * number_size.y, rect_numbers.height());


						for (int i = 0; i < buttons.size(); i++)
							buttons.get(i).IP_draw(canvas);
							
						// The numbers info is drawn inside the top panel in the mode's foreground
						// color.
						game.get_numbersInfo().draw(canvas,rect_top_menu, game.setup.active_mode().get_fg_color());

							
						game.draw_messages(canvas);
					}
				} 
				finally 
				{
					// Posts only a canvas that was actually locked, including when the block above
					// exited through continue or an exception.
					if (canvas != null) 
						{surfaceHolder.unlockCanvasAndPost(canvas);}
				}
			} 
			catch (Exception e)
			{
				Log.d(TAG, "Error: " + e.getMessage());
				e.printStackTrace();				
			}
		}
		Log.d(TAG, "DrawThread run end");
	}


	/**
	 * The parameter receives rect_numbers_full, the unscaled field.
	 */
	private void set_touch_limits(Rect rect_numbers, PointF number_size)
	{
		// Vertical offset runs from 0 (first row at the top) down to a negative minimum.
		my_surf.touch.get_axis_y().set_max_value(true,0);
		my_surf.touch.get_axis_y().set_min_value(true,-number_size.y * game.get_rows());	
		// Content shorter than the field cannot scroll (min 0). Otherwise min = visible height
		// minus content height, for example 1500 - 40*183.4 = -5836, so the last row can reach the
		// bottom.
		if (game.get_rows() * number_size.y < rect_numbers.height())
			{my_surf.touch.get_axis_y().set_min_value(true,0);}
		else
			if (rect_numbers.height() <= game.get_rows() * number_size.y)
				{my_surf.touch.get_axis_y().set_min_value(true,rect_numbers.height() - game.get_rows() * number_size.y);}
							
		my_surf.touch.get_axis_x().set_soft_value(0);
		my_surf.touch.get_axis_y().set_soft_value(0);
		my_surf.touch.get_axis_x().set_min_value(true,0);
		// The maximum is the unscaled width minus nine cells of the scaled width; for example 1020
		// - 9*170 = -510 at scale 1.5.
		my_surf.touch.get_axis_x().set_max_value(true,rect_numbers.width() - number_size.x*9);
		my_surf.touch.can_scale = game.setup.is_can_scale();
		// Horizontal panning is enabled only after a pinch, and only when scaling is allowed.
		my_surf.touch.get_axis_x().set_enabled(my_surf.touch.get_last_action() == Ttouch.LA_SCALING && game.setup.is_can_scale());
	}

	//приостановка отрисовки
	public void set_pause(boolean pause)
    {								
		// Static, so it pauses every DrawThread; the loop polls it once per pass.
		DrawThread._pause = pause;
    }    
  
    // Инициализация кнопок нижней панели
	private void add_buttons() 
	{
		// Each button takes an enabled and a disabled bitmap, plus an action run on click.
		IP_button button = new IP_button(BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.add_on), BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.add_off),
				   new Runnable()
        		   {
		                public void run() 
		                {
		                	Log.d(TAG, "ADD NUMBERS CLICK");		
		                	// Every button ignores clicks while the game's draw state is not normal.
		                	if (game.get_draw_state() != Tgame.GAME_DRAW_STATE_NORMAL) return;
		                    game.add_numbers();
		                }
	              });
		// The six bar buttons start as squares of bar height placed edge to edge; the loop after
		// the adds respaces them.
		button.set_left(rect_bottom_bar.left);						
		button.set_top(rect_bottom_bar.top);
		button.set_size(rect_bottom_bar.height(), rect_bottom_bar.height());
			
		IP_button button2 = new IP_button(BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.hint_on), BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.hint_off),
				new Runnable()
        		{
		        	public void run() 
		        	{
		        		Log.d(TAG, "HINT CLICK");
		        		if (game.get_draw_state() != Tgame.GAME_DRAW_STATE_NORMAL) return;
		        		game.show_hint();	                                        		    
		        	}
		        });
		button2.set_left(button.get_rect().right);
		button2.set_top(rect_bottom_bar.top);
		button2.set_size(rect_bottom_bar.height(), rect_bottom_bar.height());
			
		IP_button button3 = new IP_button(BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.undo), BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.undo_off),
				new Runnable() 
		        {
		        	public void run() 
		        	{
		        		Log.d(TAG, "undo CLICK");
		        		if (game.get_draw_state() != Tgame.GAME_DRAW_STATE_NORMAL) return;
		        		game.undo();
		        	}
		        });
		button3.set_left(button2.get_rect().right);	
		button3.set_top(rect_bottom_bar.top);
		button3.set_size(rect_bottom_bar.height(), rect_bottom_bar.height());
		
		IP_button button4 = new IP_button(BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.redo), BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.redo_off),
				new Runnable() 
				{
		        	public void run() 
		        	{
		        		Log.d(TAG, "redo CLICK");
		        		if (game.get_draw_state() != Tgame.GAME_DRAW_STATE_NORMAL) return;
		        		game.redo();
		        	}
		        });
		button4.set_left(button3.get_rect().right);
		button4.set_top(rect_bottom_bar.top);
		button4.set_size(rect_bottom_bar.height(), rect_bottom_bar.height());
			
		IP_button button5 = new IP_button(BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.settings), BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.settings),
				new Runnable() 
	            {
	            	public void run() 
	            	{                                		
	            		Log.d(TAG, "setup CLICK");		            		
	            		if (game.get_draw_state() != Tgame.GAME_DRAW_STATE_NORMAL) return;
	            		((MainActivity)my_surf.getContext()).setResult(MainActivity.RESULT_MAIN_MENU);
                    	((MainActivity)my_surf.getContext()).finish();		            		
	            	}
	            });
		button5.set_left(button4.get_rect().right);
		button5.set_top(rect_bottom_bar.top);
		button5.set_size(rect_bottom_bar.height(), rect_bottom_bar.height());
	 
	    IP_button button6 = new IP_button(BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.exit), BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.exit),
	    		new Runnable() 
	    		{
	    			public void run() 
	    			{		        		
	    				Log.d(TAG, "exit CLICK");
	    				if (game.get_draw_state() != Tgame.GAME_DRAW_STATE_NORMAL) return;
	    				// The first click, or a click more than 3000 ms after the last one, only
	    				// shows a prompt and stamps the time. Example: clicks at t and t+2000
	    				// exit; a click at t+3500 prompts again.
	    				if (System.currentTimeMillis() - last_exit_click_time > EXIT_TIME)
	    				{
	    					game.new_message(my_surf.getResources().getString(R.string.press_button_again_to_exit));
	    					last_exit_click_time = System.currentTimeMillis();
	    				}
	    				else
	    				{
	    					 ((MainActivity)my_surf.getContext()).setResult(MainActivity.RESULT_EXIT);
	                    	 ((MainActivity)my_surf.getContext()).finish();
	           			}		        		
	    			}
	    		});
	    // Anchored to the right edge of the bar, though the respacing loop below moves it too.
	    button6.set_left(rect_bottom_bar.right - rect_bottom_bar.height());
		button6.set_top(rect_bottom_bar.top);
		button6.set_size(rect_bottom_bar.height(), rect_bottom_bar.height());
				
		buttons.add(button);
		buttons.add(button2);
		buttons.add(button3);
		buttons.add(button4);
		buttons.add(button5);
		buttons.add(button6);
			
        // Splits the bar into equal slots; both operands are int, so the quotient is truncated.
        // Example: 1080/6 = 180. With 150 px buttons, button i gets left = i*180 + 90 - 75, that
        // is 15, 195, 375 and so on.
        float btn_middle = rect_bottom_bar.width()/buttons.size();	
        for (int i = 0; i<buttons.size(); i++)
        {
        	button = buttons.get(i);
        	button.set_left((int)(i * btn_middle + btn_middle * 0.5 - button.get_width()/2));
        }
        		
		// The mix button copies slot 0's rectangle; change_buttons_state shows it or the add
		// button depending on the recycle flag, never both.
		button = new IP_button(BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.mix), BitmapFactory.decodeResource(my_surf.getResources(), R.drawable.mix),
			       new Runnable()
		           {
		  	  	      public void run() 
		  	  	      {
			  	  	      Log.d(TAG, "MIX NUMBERS CLICK");
			  	  	      if (game.get_draw_state() != Tgame.GAME_DRAW_STATE_NORMAL) return;
			  	  	      game.mix();
		  	  	      }
	              });
		button.set_left(buttons.get(0).get_left());						
		button.set_top(buttons.get(0).get_top());
		button.set_size(buttons.get(0).get_width(),  buttons.get(0).get_height());
		buttons.add(button);
		change_buttons_state();
	}

        
	/**
	 * Moves buttons vertically only; horizontal spacing stays as computed in add_buttons.
	 */
	public void recalc_button_position()
	{
		for (int i = 0; i<buttons.size(); i++)
	    {
			buttons.get(i).set_top(rect_bottom_bar.top);			
	    }			
	}

	/**
	 * With fewer than seven buttons, a get call throws and the catch only logs it, so nothing
	 * changes until add_buttons has run.
	 */
	public void change_buttons_state() 
	{
		IP_button button1, button2, button3, button4, button5, button6, button7;
		try
		{
			button1 = buttons.get(0);
	        button2 = buttons.get(1);
	        button3 = buttons.get(2);
	        button4 = buttons.get(3);
	        button5 = buttons.get(4);
	        button6 = buttons.get(5);
	        button7 = buttons.get(6);
			// Add is enabled when no good pairs remain or the setup allows adding at any time.
			if (game.get_numbersInfo().get_good_pairs_count() == 0 || game.setup.get_allow_add())
				{button1.set_enable(true);}
			else
				{button1.set_enable(false);}
				
				
			button1.set_visible(!game.get_numbersInfo().get_recycle());	
			button7.set_visible(game.get_numbersInfo().get_recycle());
				
			if (game.get_numbersInfo().get_good_pairs_count() > 0)
				{button2.set_enable(true);}
			else
				{button2.set_enable(false);}
				
			// Undo needs at least one step taken; redo needs the current step to be behind the
			// last undone step.
			if (game.get_step() > 0)
				{button3.set_enable(true);}
			else
				{button3.set_enable(false);}
				
			if (game.get_step() < game.get_last_undo_step())
				{button4.set_enable(true);}
			else
				{button4.set_enable(false);}
		}
		catch (Exception e)
	    {						
			Log.e(TAG, "Ошибка change_buttons_state - " + e.getMessage());
			e.printStackTrace();
	    }
	}

	/**
	 * Builds the paint on first use from the canvas bounds, then fills the whole clip area with
	 * it.
	 */
	public void draw_background(Canvas canvas)
	{

		if (bg_paint == null)
			prepare_background(canvas.getClipBounds());
		canvas.drawRect(canvas.getClipBounds(), bg_paint);
	}

	/**
	 * Called on the first frame with the canvas bounds, so gradients span the screen at that size.
	 */
	public void prepare_background(Rect rect)
	{

		if (bg_paint == null)
			bg_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bg_paint.setStyle(Paint.Style.FILL_AND_STROKE);

		Shader shader = null;
		Tdisplay_mode mode = game.setup.active_mode();

		switch (mode.get_bg_type())
		{
			case 0: // сплошной цвет
				bg_paint.setColor(mode.get_bg_color());
				break;
			case 1: // градиент
				Log.d(TAG, "Gradient = " + String.valueOf(mode.get_bg_1_grad_type()));
				switch (mode.get_bg_1_grad_type())
				{
					case 0: // вертикальный
						shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
								mode.get_bg_1_color1(), mode.get_bg_1_color2(),
								Shader.TileMode.CLAMP);
						break;
					case 1: // горизонтальный
						shader = new LinearGradient(rect.left, rect.top, rect.right, rect.top,
								mode.get_bg_1_color1(), mode.get_bg_1_color2(),
								Shader.TileMode.CLAMP);
						break;
					case 2: // радиальный
						// The radius is the larger center coordinate. For 1080x1920 that is center
						// (540,960) with radius 960.
						shader = new RadialGradient(rect.centerX(), rect.centerY(), Math.max(rect.centerX(), rect.centerY()),
								mode.get_bg_1_color1(), mode.get_bg_1_color2(),
								Shader.TileMode.CLAMP);
						break;
				}


				bg_paint.setDither(true);
				// Any other gradient type leaves shader null, and setShader(null) removes the
				// shader so the paint's color is used.
				bg_paint.setShader(shader);
				break;
			case 2: // повторяющееся изображение
				Log.d(TAG, "Gradient = " + String.valueOf(mode.get_bg_1_grad_type()));

				// The chosen drawable is tiled in both directions across the fill.
				Bitmap bitmap = BitmapFactory.decodeResource(my_surf.getContext().getResources(), mode.get_bg_2_sel_image());
				BitmapShader bmp_shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

				bg_paint.setDither(true);
				bg_paint.setShader(bmp_shader);
				break;
		}
	}
}
