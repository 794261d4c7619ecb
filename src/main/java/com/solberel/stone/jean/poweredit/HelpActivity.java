/*
 * Shows the help screen. The back button closes the activity, and each question row expands or
 * collapses its answer when tapped. Each row listener reads the answer view's current visibility
 * rather than keeping a flag, so the layout's initial visibility decides what the first tap does.
 * Rows swap their arrow between the expand and collapse drawables. The two rows whose answers are
 * images also show or hide a matching background image.
 */
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the lookups below, since each one searches the view tree set here.
        setContentView(R.layout.help_activity_layout);
        ImageButton backHelp = (ImageButton)findViewById(R.id.help_title_image);
        // The title image acts as the back button and just finishes the activity, returning to
        // whatever started it.
        backHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only GONE counts as collapsed. An answer that is VISIBLE or INVISIBLE is hidden by the
        // next tap, and one that is GONE is shown.
        RelativeLayout helpContent = (RelativeLayout)findViewById(R.id.help_content);
        helpContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow and answer views are looked up on every tap rather than kept in
                // fields, so each handler depends only on the ids present in the layout.
                ImageView helpImage = (ImageView)findViewById(R.id.help_image);
                TextView content = (TextView)findViewById(R.id.help_content_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
        // Row help_content_0 toggles help_content_0_answer, with help_image_0 as its arrow, in the
        // same two-state way as the first row.
        RelativeLayout helpContent0 = (RelativeLayout)findViewById(R.id.help_content_0);
        helpContent0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_0);
                TextView content = (TextView)findViewById(R.id.help_content_0_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
        // The size row pairs help_image_size with help_content_size_answer. A tap sets the arrow
        // to collapse when it shows the text and to expand when it hides it.
        RelativeLayout helpContentSize = (RelativeLayout)findViewById(R.id.help_content_size);
        helpContentSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_size);
                TextView content = (TextView)findViewById(R.id.help_content_size_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });

        // help_content_new follows the same toggle with its own help_image_new arrow and answer
        // text; its state lives only in that text's visibility.
        RelativeLayout helpContentNew = (RelativeLayout)findViewById(R.id.help_content_new);
        helpContentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_new);
                TextView content = (TextView)findViewById(R.id.help_content_new_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });

        // The webp row toggles help_content_webp_answer; opening it does not close any other row.
        RelativeLayout helpContentWebp = (RelativeLayout)findViewById(R.id.help_content_webp);
        helpContentWebp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_webp);
                TextView content = (TextView)findViewById(R.id.help_content_webp_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });

        // Rows 1 and 2 answer with an image, and answer1_background is shown and hidden together
        // with it so both stay in step.
        RelativeLayout helpContent1 = (RelativeLayout)findViewById(R.id.help_content_1);
        helpContent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_1);
                ImageView content = (ImageView)findViewById(R.id.help_content_1_answer);
                ImageView answerBackground = (ImageView) findViewById(R.id.answer1_background);
                // Only the answer image's visibility picks the branch; the background is never
                // read, just set to match.
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                    answerBackground.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                    answerBackground.setVisibility(View.GONE);
                }
            }
        });
        // Row 2 works like row 1, switching help_content_2_answer and answer2_background together.
        RelativeLayout helpContent2 = (RelativeLayout)findViewById(R.id.help_content_2);
        helpContent2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_2);
                ImageView content = (ImageView)findViewById(R.id.help_content_2_answer);
                ImageView answerBackground = (ImageView)findViewById(R.id.answer2_background);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                    answerBackground.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                    answerBackground.setVisibility(View.GONE);
                }
            }
        });
        // Rows 3 through 9 have text answers and are handled like the first row, each with its own
        // numbered arrow and answer ids.
        RelativeLayout helpContent3 = (RelativeLayout)findViewById(R.id.help_content_3);
        helpContent3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_3);
                TextView content = (TextView)findViewById(R.id.help_content_3_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
        // help_content_4 switches only its own answer; expanding one row leaves every other row as
        // it was.
        RelativeLayout helpContent4 = (RelativeLayout)findViewById(R.id.help_content_4);
        helpContent4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_4);
                TextView content = (TextView)findViewById(R.id.help_content_4_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
        // Row 5 toggles help_content_5_answer, with help_image_5 showing collapse while the text
        // is visible.
        RelativeLayout helpContent5 = (RelativeLayout)findViewById(R.id.help_content_5);
        helpContent5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_5);
                TextView content = (TextView)findViewById(R.id.help_content_5_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
        // For row 6, a first tap on a GONE answer shows it and a second tap hides it again.
        RelativeLayout helpContent6 = (RelativeLayout)findViewById(R.id.help_content_6);
        helpContent6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_6);
                TextView content = (TextView)findViewById(R.id.help_content_6_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
        // Row 7 keeps no state of its own; repeated taps alternate between shown and hidden.
        RelativeLayout helpContent7 = (RelativeLayout)findViewById(R.id.help_content_7);
        helpContent7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_7);
                TextView content = (TextView)findViewById(R.id.help_content_7_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
        // Row 8 toggles help_content_8_answer, reading its visibility on every tap.
        RelativeLayout helpContent8 = (RelativeLayout)findViewById(R.id.help_content_8);
        helpContent8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_8);
                TextView content = (TextView)findViewById(R.id.help_content_8_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
        // Row 9 switches help_image_9 and help_content_9_answer in the same way.
        RelativeLayout helpContent9 = (RelativeLayout)findViewById(R.id.help_content_9);
        helpContent9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView helpImage = (ImageView)findViewById(R.id.help_image_9);
                TextView content = (TextView)findViewById(R.id.help_content_9_answer);
                if(content.getVisibility() == View.GONE) {
                    helpImage.setImageResource(R.drawable.collapse);
                    content.setVisibility(View.VISIBLE);
                } else {
                    helpImage.setImageResource(R.drawable.expand);
                    content.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * onPause and onResume only pass through to Activity; which rows are expanded is not stored
     * anywhere here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
