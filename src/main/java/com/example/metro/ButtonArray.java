/*
 * Builds a two-column panel of buttons from a list of labels and shows or hides it; it starts
 * INVISIBLE. A tap hands the button's list index to click, which a subclass overrides.
 */
package com.example.metro;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ButtonArray extends LinearLayout{

	private Button[] btns;
	final int RETU = 2;
	LinearLayout[] layout;

	public ButtonArray(Context context) {
		super(context);
		setOrientation(HORIZONTAL);//横に設定
		setVisibility(INVISIBLE);
		layout = new LinearLayout[RETU];
		for(int i = 0; i < RETU; i++){
			layout[i] = new LinearLayout(context);
			layout[i].setOrientation(VERTICAL);//縦に設定
			addView(layout[i]);
		}

	}

	//ボタンをセットする
	public void setButton(ArrayList<String> texts){
		int size = texts.size();

		btns = new Button[size];
		//各Buttonを作成し、列に振り分ける
		for(int i = 0; i < size; i++){
			btns[i] = new Button(getContext());
			btns[i].setText(texts.get(i));
			// The id equals the list index, which the listener passes to click.
			btns[i].setId(i);

			//クリックしたらidを渡す
			btns[i].setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					click(v.getId());
				}
			});
			// Fills column 0 first: with 5 labels, ceil(5/2.0) is 3, so indexes 0 to 2 go left and
			// 3 to 4 go right.
			int select = (int)Math.floor(i/Math.ceil(size/(double)RETU));
			layout[select].addView(btns[i]);
		}
	}

	public void switchVisible(){
		// A GONE view matches neither case and stays GONE.
		switch(this.getVisibility()){
		case View.VISIBLE:
			this.setVisibility(View.INVISIBLE);
			break;
		case View.INVISIBLE:
			this.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setVisible(){
		this.setVisibility(View.VISIBLE);
	}
	public void setInvisible(){
		this.setVisibility(View.INVISIBLE);
	}
	protected void click(int id){
	}
}
