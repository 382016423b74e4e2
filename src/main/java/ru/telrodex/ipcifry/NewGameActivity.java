/*
 * Lets the player choose the kind of new game. Each of the five buttons sets a game-type code from
 * Tgame as the activity result and closes the screen. The help icon opens HelpActivity on the
 * new-game types topic and leaves this screen open, and the back key is ignored.
 */
package ru.telrodex.ipcifry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class NewGameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);

        // Each lookup is cast to Button, so the layout must have a Button with this id.
        Button btn_normal = (Button) findViewById(R.id.btn_new_game_classic);
        btn_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button sets its game type as the result code and closes the screen.
                setResult(Tgame.GAME_START_CLASSIC);
                finish();
            }
        });
        Button btn_easy = (Button) findViewById(R.id.btn_classic_small);
        btn_easy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Tgame.GAME_START_CLASSIC_EASY);
                finish();
            }
        });
        Button btn_rnd1 = (Button) findViewById(R.id.btn_new_game_random_min);
        btn_rnd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Tgame.GAME_START_RANDOM_SMALL);
                finish();

            }
        });
        Button btn_rnd2 = (Button) findViewById(R.id.btn_new_game_random_numbers_max);
        btn_rnd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Tgame.GAME_START_RANDOM_BIG);
                finish();
            }
        });

        Button btn_one_move = (Button) findViewById(R.id.btn_new_game_one_move);
        btn_one_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Tgame.GAME_START_RANDOM_ONE);
                finish();
            }
        });


        ImageView vid_help = (ImageView) findViewById(R.id.iv_new_game_help);
        vid_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewGameActivity.this, HelpActivity.class);
                // Help is opened with startActivity, not for a result, so returning from it lands
                // back here, and a choice is still needed.
                intent.putExtra("tip", 1);

                intent.putExtra("topic", "new_game_types");
                startActivity(intent);

            }
        });
    }

    /**
     * With back ignored, the caller never gets a cancel from the back key; leaving through a
     * button always delivers one of the five game codes.
     */
    @Override
    public void onBackPressed() {
        //кнопка "назад" игнорируется
    }
}
