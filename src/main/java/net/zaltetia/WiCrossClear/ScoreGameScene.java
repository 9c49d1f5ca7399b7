/*
 * Runs one timed round of a tile-matching puzzle on a 6 by 11 grid. The player touches empty
 * cells, and the nearest tiles up, down, left and right of that cell are cleared when two or more
 * of them share a type. arrTile is the board model, and each change redraws every tile sprite from
 * it. A 0.1 s scheduled loop counts time and refills one random empty cell whenever 30 or more are
 * empty, while a second timer ends combos. Clears subtract from a 5000-point pool; when it reaches
 * zero the elapsed time becomes the result, shown in a game-over or challenge-result dialog.
 */
package net.zaltetia.WiCrossClear;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;

import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.FiniteTimeAction;
import com.wiyun.engine.actions.Hide;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveBy;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.ease.EaseBackIn;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Menu;
import com.wiyun.engine.nodes.MenuItem;
import com.wiyun.engine.nodes.MenuItemLabel;
import com.wiyun.engine.nodes.MenuItemSprite;
import com.wiyun.engine.nodes.MenuItemToggle;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.nodes.SpriteBatchNode;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.game.WiGame;
import com.wiyun.game.model.ChallengeRequest;

import java.util.ArrayList;

/**
 * Scene holding the board model, the timers, the touch handling and every dialog; public
 * no-argument methods are the targets that menu items, actions and schedulers call by name.
 */
public class ScoreGameScene extends Scene {
	/**
	 * Board size in cells; rows grow upward from OFFY because row 0 is drawn lowest.
	 */
	private final int MROW = 6;
	private final int MCOL = 11;
	private final int TOTAL_POPS = 8;
	private final int REAL_POPS = 6;
	private final int PWIDTH = 35;
	private final int PHEIGHT = 35;
	private final int TILEWIDTH = 40;
	private final int TILEHEIGHT = 40;
	private final int MAX_EMPTY_COUNT = 30;// 空方块数量达到此值时，随机填充一个方块
	private final int POP_COUNT = 5;// 消除方块时积分计算的系数
	private final int COMBO_SCORE = 1; // 每一个连击的得分
	private final int MAX_CLEAR_SPAN = 10; // 表示2连击间隔的滴答数
	/**
	 * Countdown of 0.1 s combo ticks, reset to MAX_CLEAR_SPAN on each scoring clear while a combo
	 * is on, so 10 ticks gives about one second to make the next clear.
	 */
	private int CLEAR_SPAN = MAX_CLEAR_SPAN;
	private int COMBO_COUNT = 0; // 连击的次数记录

	/**
	 * Left margin that centres the 11 columns of 40 px in the window; for a 480 px wide window it
	 * is (480 - 440) / 2 = 20.
	 */
	private float OFFX = (Director.getInstance().getWindowSize().width - MCOL
			* TILEWIDTH) / 2.0f;
	private final int OFFY = 29;

	/**
	 * Tags group sprites so removeChildByTag can drop a whole category at once, such as every tile
	 * or every dialog part.
	 */
	private final int kTagPop = 1001;
	private final int kTagReady = 1002;
	private final int kTagWrong = 1003;
	private final int kTagLine = 1004;
	private final int kTagPopClear = 1005;
	private final int kTagDialog = 1006;
	private final int kTagCombo = 1007;
	private final float updateTime = 0.1f;
	private final WYColor3B BLACK = new WYColor3B(0, 0, 0);

	/**
	 * Guard that makes a nested removeChildByTag call return at once instead of removing anything.
	 */
	private boolean isRemovingByTag = false;

	private Texture2D texPop;
	private SpriteBatchNode batchPop;

	public enum GameState {
		READY, PAUSED, RUNNING, GAMEOVER
	}

	private GameState gameState;

	// 0: ON; 1:OFF;连击的状态
	public enum ComboState {
		ON, OFF
	}

	private ComboState comboState;

	/**
	 * Board model indexed [row][col]; -1 is an empty cell and 0 to 5 is a tile type, which also
	 * selects the slice of the tile texture.
	 */
	private int[][] arrTile;

	/**
	 * Shuffled deck of tile values, one per cell, laid into arrTile by randTypeArray.
	 */
	private ArrayList<Integer> arrTiles = new ArrayList<Integer>();

	/**
	 * Elapsed running time in 0.1 s ticks; advances only while gameState is RUNNING.
	 */
	private long mlCount = 0;

	/**
	 * Final time in ticks, copied from mlCount at game over; a lower value is the better result.
	 */
	private int timeScore = 0;
	/**
	 * Points left to clear; clears and combos subtract from it and the round ends at zero or
	 * below.
	 */
	private int gameScores;

	private Label tfScores;
	private Label tfTime;
	private Label comboLabel;
	private String timeFormat;

	private MenuItemToggle sound;

	private TargetSelector update;
	private TargetSelector comboTimer;

	private SharedPreferences settings = Director.getInstance().getContext()
			.getSharedPreferences(Config.PREF, Activity.MODE_PRIVATE);
	
	private String mCtuId;
	private int mCompetitorScore;
	/**
	 * Set by playChallenge so the next game over shows the challenge result instead of the normal
	 * dialog; cleared again when that result is shown.
	 */
	private boolean mChallenging;

	public ScoreGameScene() {
		super();
		initGame();
		setTouchEnabled(true);
		autoRelease(true);
	}

	/**
	 * The board array must exist before resetGame fills it, and resetGame must run before
	 * initStage because the labels read timeFormat and gameScores.
	 */
	private void initGame() {
		arrTile = new int[MROW][MCOL];
		resetGame();

		initStage();
		showPops();
		showReadyScreen(); // 准备开始游戏

		// Both selectors run every 0.1 s; gameLoop checks gameState itself, while clearCombo runs
		// whatever the state is.
		update = new TargetSelector(this, "gameLoop(float)", new Object[] { 0.0f });
		schedule(update, updateTime);

		// 清除连击记录的定时器
		comboTimer = new TargetSelector(this, "clearCombo(float)", new Object[] { 0.0f });
		schedule(comboTimer, updateTime);
	}

	private void initStage() {
		Sprite bg = Sprite.make(R.drawable.bg);
		bg.setPosition(Director.getInstance().getWindowSize().width / 2, Director.getInstance()
				.getWindowSize().height / 2);
		bg.setDither(true);
		addChild(bg);

		// A stored theme value of exactly 1 picks the alternate tile sheet; a missing value (-1)
		// or any other value keeps the default one.
		if (settings.getInt(Config.PREE_NEWTHEME, -1) == 1) {
			batchPop = SpriteBatchNode.make(Texture2D.makePNG(R.drawable.batch_pop1));
			texPop = (Texture2D) Texture2D.makePNG(R.drawable.batch_pop1).autoRelease();
		} else {
			batchPop = SpriteBatchNode.make(Texture2D.makePNG(R.drawable.batch_pop));
			texPop = (Texture2D) Texture2D.makePNG(R.drawable.batch_pop).autoRelease();
		}

		addChild(batchPop);

		tfTime = Label.make(getText(R.string.time) + ":" + timeFormat, Config.GAME_LABEL_SIZE);
		tfTime.setAnchorPercent(0.0f, 1.0f);
		tfTime.setColor(BLACK);
		tfTime.setPosition(10, Director.getInstance().getWindowSize().height - 10);
		tfTime.autoRelease(true);
		addChild(tfTime);

		tfScores = Label.make(getText(R.string.surplus_scores) + ":" + gameScores,
				Config.GAME_LABEL_SIZE);
		tfScores.setAnchorPercent(0.0f, 1.0f);
		tfScores.setColor(BLACK);
		tfScores.setPosition(275, Director.getInstance().getWindowSize().height - 10);
		tfScores.autoRelease(true);
		addChild(tfScores);

		MenuItem sound_on = MenuItemSprite.make(R.drawable.m_sound_on, R.drawable.m_sound_on,
				R.drawable.m_sound_on);
		MenuItem sound_off = MenuItemSprite.make(R.drawable.m_sound_off, R.drawable.m_sound_off,
				R.drawable.m_sound_off);

		sound = MenuItemToggle.make(null, new TargetSelector(this, "toggleSound", null), sound_on,
				sound_off);
		sound.setPosition(
				-Director.getInstance().getWindowSize().width / 2 + sound.getWidth() / 2 + 10,
				-Director.getInstance().getWindowSize().height / 2 + 20);

		// Starts the toggle on the item that matches the saved sound setting, where index 0 is
		// sound on and index 1 is sound off.
		boolean soundFlag = settings.getBoolean(Config.PREF_SOUND, true);
		if (!soundFlag) {
			sound.setSelectedIndex(1);
		} else {
			sound.setSelectedIndex(0);
		}

		MenuItemSprite exit = MenuItemSprite.make(R.drawable.m_pause, R.drawable.m_pause_f, this,
				"pauseGame");
		exit.setPosition(Director.getInstance().getWindowSize().width / 2 - exit.getWidth() / 2
				- 5, Director.getInstance().getWindowSize().height / 2 - exit.getHeight() / 2 - 8);

		Menu menu = Menu.make(exit, sound);
		addChild(menu);
	}

	/**
	 * Cuts a 35 by 35 px slice at x = type * 35 from the tile texture and centres it in its 40 px
	 * cell.
	 */
	private void drawPop(int type, int row, int col, boolean tweenFlag) {
		Sprite pop = Sprite.make(texPop,
				WYRect.make(type * PWIDTH, 0, PWIDTH, PHEIGHT));
		if (tweenFlag) {
			pop.setPosition((col + 0.5f) * TILEWIDTH + OFFX, 0);
			// Drops the tile from y = 0 to its cell, taking 0.18 s per row below the top: row 0
			// takes 1.08 s and row 5 takes 0.18 s.
			pop.runAction(EaseBackIn.make(MoveTo.make(.18f * (MROW - row), (col + 0.5f) * TILEWIDTH
					+ OFFX, 0, (col + 0.5f) * TILEWIDTH + OFFX, (row + 0.5f) * TILEHEIGHT + OFFY)));
		} else
			pop.setPosition((col + 0.5f) * TILEWIDTH + OFFX, (row + 0.5f)
					* TILEHEIGHT + OFFY);
		pop.setTag(kTagPop);
		pop.autoRelease(true);
		pop.setDither(true);

		addChild(pop);

	}

	/**
	 * Draws the opening board with the drop animation; later redraws go through updateBoard
	 * without it.
	 */
	private void showPops() {
		// 依次从arrTile数组中读取数据并绘制图片
		for (int row = 0; row < MROW; ++row)
			for (int col = 0; col < MCOL; col++) {
				int type = arrTile[row][col];
				if (type >= 0) {
					drawPop(type, row, col, true);
				}
			}
	}

	/**
	 * Starts the ready banner 300 px left of centre and slides it to the centre; the first touch
	 * slides it on and removes it.
	 */
	private void showReadyScreen() {
		Sprite img_ready = Sprite.make(R.drawable.img_ready);
		img_ready.setPosition(Director.getInstance().getWindowSize().width / 2 - 300,
				Director.getInstance().getWindowSize().height / 2);
		addChild(img_ready, kTagReady, kTagReady);
		img_ready.runAction(MoveBy.make(0.4f, 300, 0));
		playEffect(R.raw.ready);
	}

	/**
	 * Runs every 0.1 s, but only a RUNNING game advances time and refills the board, so READY,
	 * PAUSED and GAMEOVER freeze both.
	 */
	public void gameLoop(float delta) {
		if (gameState == GameState.RUNNING) {
			fillBoard();
			updateGameTime();
		}
	}

	// 清除连击记录的定时器调用方法
	public void clearCombo(float dt) {
		// After the 10th tick without a scoring clear, the combo ends and its count returns to
		// zero.
		if (comboState == ComboState.ON) {
			CLEAR_SPAN -= 1;
			// 达到2连击的最大间隔时间后，取消连击标志
			if (CLEAR_SPAN <= 0) {
				comboState = ComboState.OFF;
				COMBO_COUNT = 0;
			}
		}

	}

	/**
	 * Ends a challenge round by comparing this round's time with the challenger's time; the dialog
	 * is built like the normal game-over dialog.
	 */
	private void showChallengeResult() {
		mChallenging = false;
		
		playEffect(R.raw.gameover);
		// 删除原有的对话框
		removeChildByTag(this, kTagDialog);
		
		String str;
		// A lower time beats the challenger, so a smaller timeScore selects the win text.
		if (timeScore < mCompetitorScore) {
			str = getText(R.string.mode_win_prefix);
		} else if (timeScore > mCompetitorScore) {
			str = getText(R.string.mode_loss_prefix);
		} else {
			str = getText(R.string.mode_draw_prefix);
		}
		str += formatTime(mCompetitorScore);
		// The difference is positive when this player was faster; for example, 1500 against 1800
		// ticks gives 300.
		WiGame.submitChallengeResult(mCtuId, mCompetitorScore - timeScore, timeScore, null);

		float easeTime = 0.4f;
		Sprite bg = Sprite.make(R.drawable.bg_dialog);
		bg.setPosition(Director.getInstance().getWindowSize().width / 2 + 3,
				Director.getInstance().getWindowSize().height / 2 - 100);
		bg.setDither(true);
		bg.autoRelease(true);
		addChild(bg, kTagDialog, kTagDialog);
		bg.runAction((MoveBy) MoveBy.make(easeTime, 0, 100).autoRelease());

		Label title = Label.make(getText(R.string.game_over), 22);
		title.setAnchorPercent(0, 0);
		title.setPosition(Director.getInstance().getWindowSize().width / 2 - 346, 232);
		title.setColor(BLACK);
		title.autoRelease(true);
		title.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());
		addChild(title, kTagDialog, kTagDialog);

		// The record shown here is read from PREF_SCORE, not from the best time stored under
		// PREF_TIME.
		int recordScores = settings.getInt(Config.PREF_SCORE, 0);
		Label tf_record = Label.make(getText(R.string.time_record) + ":" + recordScores, 22);
		tf_record.setAnchorPercent(0.0f, 0.5f);
		tf_record
				.setPosition(Director.getInstance().getWindowSize().width / 2 - 346, 200);
		tf_record.setColor(new WYColor3B(255, 255, 255));
		tf_record.autoRelease(true);
		tf_record.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());
		

		Label tf_win = Label.make(str, 22);
		tf_win.setAnchorPercent(0.0f, 0.5f);
		tf_win.setPosition(Director.getInstance().getWindowSize().width / 2 - 346, 200);
		tf_win.setColor(new WYColor3B(255, 255, 255));
		tf_win.autoRelease(true);
		tf_win.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());
		addChild(tf_win, kTagDialog, kTagDialog);

		WiGame.submitScore("8a53a8b8effe078d", timeScore, null, true);

		Label tf_timeScores = Label.make(getText(R.string.time_score) + ":"
				+ formatTime(timeScore), 22);
		tf_timeScores.setAnchorPercent(0.0f, 0.5f);
		tf_timeScores.setPosition(Director.getInstance().getWindowSize().width / 2 - 346, 165);
		tf_timeScores.autoRelease(true);
		tf_timeScores.setColor(new WYColor3B(255, 255, 255));
		tf_timeScores.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());
		addChild(tf_timeScores, kTagDialog, kTagDialog);

		MenuItemLabel newGame = MenuItemLabel.make(getText(R.string.new_game), "DroidSans", 22,
				this, "newGame");
		newGame.setColor(BLACK);
		newGame.setTag(kTagDialog);
		newGame.setAnchorPercent(0.0f, 0.5f);
		newGame.setPosition(-346, -35);
		newGame.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());

		MenuItemLabel exitGame = MenuItemLabel.make(getText(R.string.exit_game), "DroidSans", 22,
				this, "exitGame");
		exitGame.setColor(BLACK);
		exitGame.setTag(kTagDialog);
		exitGame.setAnchorPercent(0.0f, 0.5f);
		exitGame.setPosition(54, -65);
		exitGame.runAction((MoveBy) MoveBy.make(easeTime, -200, 0).autoRelease());

		Menu menu = Menu.make(newGame, exitGame);
		
		addChild(menu, kTagDialog, kTagDialog);
	}

	/**
	 * Collects the coordinates of every empty cell and, once at least MAX_EMPTY_COUNT are empty,
	 * fills one of them so the board never runs out of tiles.
	 */
	private void fillBoard() {
		int emptyCount = 0;// 存放空方块的个数
		int[][] arrEmpty = new int[MROW * MCOL][2]; // 空方块的位置

		// 获得空方块信息并累加空方块的个数，以及存放空方块的位置
		for (int row = 0; row < MROW; ++row)
			for (int col = 0; col < MCOL; col++) {
				if (arrTile[row][col] == -1) {
					arrEmpty[emptyCount][0] = row;
					arrEmpty[emptyCount][1] = col;
					emptyCount++;
				}
			}

		// 判断空方块个数是否达到最大空方块个数
		if (emptyCount >= MAX_EMPTY_COUNT) {
			// 随机在空方块中选择一个填充颜色
			int rand = (int) (Math.random() * emptyCount);
			// The new tile type comes from the chosen index: index 13 among the empty cells gives
			// 13 % 6 = type 1.
			arrTile[arrEmpty[rand][0]][arrEmpty[rand][1]] = rand % REAL_POPS;

			// 更新界面显示信息
			updateBoard();
		}

	}

	/**
	 * Unlocks exactly one achievement, chosen by time band in ticks: 3000 or more (5 min or
	 * longer), then 2400, 1800 and 1200, and finally under 1200 (under 2 min).
	 */
	private void submitAchivements() {
		if (timeScore >= 3000) {
			WiGame.unlockAchievement("5ebafa472d10ae7e");
		} else if (timeScore >= 2400 && timeScore < 3000) {
			WiGame.unlockAchievement("7916bb5317f2ef6f");
		} else if (timeScore >= 1800 && timeScore < 2400) {
			WiGame.unlockAchievement("71914c18ed017c8f");
		} else if (timeScore >= 1200 && timeScore < 1800) {
			WiGame.unlockAchievement("367043137234d307");
		} else if (timeScore < 1200) {
			WiGame.unlockAchievement("661c8c863239a6c4");
		}
	}

	/**
	 * Refreshes the points label, which may end the game or refill the board, and then redraws all
	 * tiles from arrTile.
	 */
	private void updateGame() {
		updateGameScores();
		updateBoard();

	}

	/**
	 * Shows the remaining points, clamped so that a negative pool reads 0.
	 */
	private void updateGameScores() {
		tfScores.setText(getText(R.string.surplus_scores) + ":"
				+ (gameScores >= 0 ? gameScores : 0));

		// Pulses the label by calling func with size 27, then restores the normal size 0.2 s
		// later.
		CallFunc scalMax = (CallFunc) CallFunc.make(new TargetSelector(this, "func(int)",
				new Object[] { 27 })).autoRelease();
		CallFunc scalMin = (CallFunc) CallFunc.make(new TargetSelector(this, "func(int)",
				new Object[] { Config.GAME_LABEL_SIZE })).autoRelease();

		IntervalAction seqAction = Sequence.make(scalMax, (FiniteTimeAction) DelayTime.make(0.2f)
				.autoRelease(), scalMin);
		tfScores.runAction(seqAction);

		// Game over: both timers stop first, so time cannot advance while the dialog is showing.
		if (gameScores <= 0) {
			unschedule(update);
			unschedule(comboTimer);

			gameState = GameState.GAMEOVER;
			comboState = ComboState.OFF;
			COMBO_COUNT = 0;
			// The tick count becomes the result; for example, 1234 ticks is shown as 02:03.
			timeScore = (int) mlCount;
			mlCount = 0;

			if (mChallenging) {
				showChallengeResult();
			} else {
				showGameOverDialog();
			}

			submitAchivements();
		} else
			fillBoard();

	}

	/**
	 * Action target for the label pulse; it changes only the points label.
	 */
	public void func(int fontsize) {
		tfScores.setFontSize(fontsize);
	}

	/**
	 * mlCount is in 0.1 s ticks, which is the unit formatTime expects.
	 */
	private void updateGameTime() {
		// One call per gameLoop tick, so 10 calls add one displayed second.
		mlCount += 1;
		tfTime.setText(getText(R.string.time) + ":"
				+ formatTime((int) mlCount));
	}

	// -----------------------------------
	// ---------[数据格式转换子程序]--------
	// ======================================
	private String formatTime(int _timeScore) {
		// Splits ticks into seconds and tenths, then into minutes and seconds: 754 ticks gives 75
		// s, that is 01 min 15 s and "01:15". The tenths appear only in the fallback text; -1
		// gives "00:00".
		int second = _timeScore / 10;
		int ys = _timeScore % 10;
		int min = second / 60;
		int sec = second % 60;
		String formatted = "";
		try {
			formatted = String.format("%1$02d:%2$02d", min, sec);// 按格式合并字符串
		} catch (Exception e) {
			formatted = min + ":" + sec + ":" + ys;
			e.printStackTrace();
			Log.e("MyTimer onCreate", "Format string error.");
		}
		return formatted;
	}

	/**
	 * Removes every tile sprite, then draws one for each cell holding a value of 0 or more, so the
	 * screen always mirrors arrTile.
	 */
	private void updateBoard() {
		removeChildByTag(this, kTagPop);

		// 依次从arrTile数组中读取数据并绘制图片
		for (int row = 0; row < MROW; ++row)
			for (int col = 0; col < MCOL; col++) {
				int type = arrTile[row][col];
				if (type >= 0) {
					drawPop(type, row, col, false);
				}
			}
	}

	/**
	 * Normal end-of-round dialog: it shows the best time and this round's time, saves a new best
	 * time, and offers a new game or sending a challenge.
	 */
	private void showGameOverDialog() {
		playEffect(R.raw.gameover);
		// 删除原有的对话框
		removeChildByTag(this, kTagDialog);

		float easeTime = 0.4f;
		Sprite bg = Sprite.make(R.drawable.bg_dialog);
		bg.setPosition(Director.getInstance().getWindowSize().width / 2 + 3,
				Director.getInstance().getWindowSize().height / 2 - 100);
		bg.setDither(true);
		bg.autoRelease(true);
		addChild(bg, kTagDialog, kTagDialog);
		bg.runAction((MoveBy) MoveBy.make(easeTime, 0, 100).autoRelease());

		Label title = Label.make(getText(R.string.game_over), 22);
		title.setAnchorPercent(0, 0);
		title.setPosition(Director.getInstance().getWindowSize().width / 2 - 346, 232);
		title.setColor(BLACK);
		title.autoRelease(true);
		title.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());
		addChild(title, kTagDialog, kTagDialog);

		// A value of -1 means no best time has been saved yet.
		int recordTime = settings.getInt(Config.PREF_TIME, -1);
		Label tf_record = Label.make(getText(R.string.time_record) + ":"
				+ formatTime(recordTime), 22);
		tf_record.setAnchorPercent(0.0f, 0.5f);
		tf_record
				.setPosition(Director.getInstance().getWindowSize().width / 2 - 346, 200);
		tf_record.setColor(new WYColor3B(255, 255, 255));
		tf_record.autoRelease(true);
		tf_record.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());
		addChild(tf_record, kTagDialog, kTagDialog);

		// Saves the time when it beats the stored one, or when none is stored (a value of 0 or
		// less).
		if (timeScore < recordTime || recordTime <= 0) {
			settings.edit().putInt(Config.PREF_TIME, timeScore).commit();
		}

		WiGame.submitScore("8a53a8b8effe078d", timeScore, null, true);

		Label tf_gameScores = Label.make(getText(R.string.time_score) + ":"
				+ formatTime(timeScore), 22);
		tf_gameScores.setAnchorPercent(0.0f, 0.5f);
		tf_gameScores.setPosition(Director.getInstance().getWindowSize().width / 2 - 346, 165);
		tf_gameScores.autoRelease(true);
		tf_gameScores.setColor(new WYColor3B(255, 255, 255));
		tf_gameScores.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());
		addChild(tf_gameScores, kTagDialog, kTagDialog);

		MenuItemLabel newGame = MenuItemLabel.make(getText(R.string.new_game), "DroidSans", 22,
				this, "newGame");
		newGame.setColor(BLACK);
		newGame.setTag(kTagDialog);
		newGame.setAnchorPercent(0.0f, 0.5f);
		newGame.setPosition(-346, -35);
		newGame.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());

		MenuItemLabel challenge = MenuItemLabel.make(getText(R.string.send_challenge), "DroidSans",
				22, this, "sendChallenge");
		challenge.setColor(BLACK);
		challenge.setTag(kTagDialog);
		challenge.setAnchorPercent(0.0f, 0.5f);
		challenge.setPosition(54, -65);
		challenge.runAction((MoveBy) MoveBy.make(easeTime, -200, 0).autoRelease());

		Menu menu = Menu.make(newGame, challenge);
		addChild(menu, kTagDialog, kTagDialog);

	}
	
	/**
	 * Sends the saved best time as the challenge score, or 0 if none is saved.
	 */
	public void sendChallenge() {
		int recordTime = settings.getInt(Config.PREF_TIME, 0);
		WiGame.sendChallenge("172eff6117f30303", recordTime, null, "8a53a8b8effe078d");
	}

	/**
	 * Every dialog part shares the tag kTagDialog, so resumeGame, newGame or another dialog
	 * removes all of them in one call.
	 */
	private void showPauseDialog() {
		// 删除原有的对话框
		removeChildByTag(this, kTagDialog);

		float easeTime = 0.4f;
		Sprite bg = Sprite.make(R.drawable.bg_dialog);
		bg.setPosition(Director.getInstance().getWindowSize().width / 2 + 3,
				Director.getInstance().getWindowSize().height / 2 - 100);
		bg.setDither(true);
		bg.autoRelease(true);
		addChild(bg, kTagDialog, kTagDialog);
		bg.runAction((MoveBy) MoveBy.make(easeTime, 0, 100).autoRelease());

		Label title = Label.make(getText(R.string.game_paused), 22);
		title.setAnchorPercent(0, 0);
		title.setPosition(Director.getInstance().getWindowSize().width / 2 - 346, 230);
		title.setColor(BLACK);
		title.autoRelease(true);
		title.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());
		addChild(title, kTagDialog, kTagDialog);

		MenuItemLabel resumeGame = MenuItemLabel.make(getText(R.string.resume), "DroidSans", 22,
				this, "resumeGame");
		resumeGame.setColor(BLACK);
		resumeGame.setTag(kTagDialog);
		resumeGame.setAnchorPercent(0.0f, 0.5f);
		resumeGame.setPosition(-346, -5);
		resumeGame.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());

		MenuItemLabel newGame = MenuItemLabel.make(getText(R.string.new_game), "DroidSans", 22,
				this, "newGame");
		newGame.setColor(BLACK);
		newGame.setTag(kTagDialog);
		newGame.setAnchorPercent(0.0f, 0.5f);
		newGame.setPosition(-346, -35);
		newGame.runAction((MoveBy) MoveBy.make(easeTime, 200, 0).autoRelease());

		// 制作“EXIT GAME”选项
		MenuItemLabel exitGame = MenuItemLabel.make(getText(R.string.exit_game), "DroidSans", 22,
				this, "exitGame");
		exitGame.setColor(BLACK);
		exitGame.setTag(kTagDialog);
		exitGame.setAnchorPercent(0.0f, 0.5f);
		exitGame.setPosition(54, -65);
		exitGame.runAction((MoveBy) MoveBy.make(easeTime, -200, 0).autoRelease());

		Menu menu = Menu.make(resumeGame, newGame, exitGame);
		addChild(menu, kTagDialog, kTagDialog);
	}

	private void removeChildByTag(Node node, int tag) {
		// getChild returns one match at a time, so the loop keeps removing until no child with the
		// tag remains.
		if (!isRemovingByTag) {
			isRemovingByTag = true;

			while (node.getChild(tag) != null)
				node.removeChild(tag, true);

			isRemovingByTag = false;
		}
	}

	/**
	 * Runs after the toggle has changed its selection, and saves that selection as the sound
	 * setting.
	 */
	public void toggleSound() {
		int index = sound.getSelectedIndex();
		if (index == 0) {
			// sound
			settings.edit().putBoolean(Config.PREF_SOUND, true).commit();
		} else if (index == 1) {
			// silence
			settings.edit().putBoolean(Config.PREF_SOUND, false).commit();
		}
		// Called after saving, so the click is heard only when sound has just been switched on.
		playClickSound();
	}

	/**
	 * Rebuilds the board and zeroes score, time and state; it does not touch sprites or timers.
	 */
	private void resetGame() {
		for (int row = 0; row < MROW; ++row)
			for (int col = 0; col < MCOL; col++) {
				arrTile[row][col] = 0;
			}

		// 33 passes of two values each give 66 values, one per cell. Passes where i % 8 is 6 or 7
		// add 16 empties; the rest add pairs of types 0 to 5, and pass 32 adds one extra pair of
		// type 0.
		int size = TOTAL_POPS * 4 + 1;
		arrTiles.clear();
		for (int i = 0; i < size; i++) {

			if ((i % TOTAL_POPS) >= REAL_POPS) {
				arrTiles.add(-1);

				arrTiles.add(-1);

			} else {
				arrTiles.add(i % TOTAL_POPS);
				arrTiles.add(i % TOTAL_POPS);

			}

		}

		// Shuffles the deck and writes it into arrTile row by row.
		randTypeArray(arrTiles);

		// Points to clear before the round ends.
		gameScores = 5000;

		timeFormat = "00:00";
		timeScore = 0;
		mlCount = 0;

		gameState = GameState.READY;

		isRemovingByTag = false;
	}

	private void randTypeArray(ArrayList<Integer> arr) {
		int arrSize = arr.size();
		// Swaps each position with a random one anywhere in the list.
		for (int i = 0; i < arrSize; ++i) {
			int rand = (int) (Math.random() * arrSize);
			int tmp = arr.get(i);
			arr.set(i, arr.get(rand));
			arr.set(rand, tmp);
		}

		// Cell index row * 11 + col reads the deck; cells past the end of the deck stay empty.
		for (int row = 0; row < MROW; ++row) {
			for (int col = 0; col < MCOL; col++) {
				int count = row * MCOL + col;
				if (count < arrSize)
					arrTile[row][col] = arr.get(count);
				else
					arrTile[row][col] = -1;
			}
		}
	}

	/**
	 * Restarts straight into RUNNING with no ready banner; updateGame redraws the fresh board
	 * without the drop animation.
	 */
	public void newGame() {
		playClickSound();
		resetGame();
		updateGame();
		gameState = GameState.RUNNING;
		removeChildByTag(this, kTagDialog);
		removeChildByTag(this, kTagWrong);

		// Unscheduling before scheduling keeps each timer registered only once, whether or not
		// game over had already stopped it; an Error thrown here is ignored.
		try {
			unschedule(update);
			schedule(update, updateTime);

			unschedule(comboTimer);
			schedule(comboTimer, updateTime);
		} catch (Error e) {

		}

	}

	public void showLeaderboard() {
		playClickSound();
		WiGame.openLeaderboard("8a53a8b8effe078d");

	}

	/**
	 * Only hides the dialog and sets RUNNING again; the timers kept running during the pause, and
	 * gameLoop resumes time counting.
	 */
	public void resumeGame() {
		playClickSound();
		gameState = GameState.RUNNING;
		removeChildByTag(this, kTagDialog);
	}

	/**
	 * Pausing is accepted only from RUNNING, so the button does nothing on the ready screen or
	 * after game over.
	 */
	public void pauseGame() {
		if (gameState == GameState.RUNNING) {
			gameState = GameState.PAUSED;
			playClickSound();
			showPauseDialog();
		}
	}

	/**
	 * Leaves this scene by popping it from the director.
	 */
	public void exitGame() {
		playClickSound();
		Director.getInstance().popScene();
	}

	/**
	 * The first touch on the ready screen starts the round, and that same touch is then handled as
	 * a normal move.
	 */
	@Override
	public boolean wyTouchesBegan(MotionEvent event) {

		if (gameState == GameState.READY) {
			gameState = GameState.RUNNING;

			playEffect(R.raw.start);
			MoveBy move = (MoveBy) MoveBy.make(.4f, 300, 0).autoRelease();
			CallFunc remove = (CallFunc) CallFunc.make(this, "removeReadyScreen").autoRelease();
			// The banner slides another 300 px to the right, then removeReadyScreen deletes it.
			getChild(kTagReady).runAction((Sequence) Sequence.make(move, remove).autoRelease());
		}

		else if (gameState != GameState.RUNNING)
			return false;

		// Touch coordinates are converted into the scene's coordinate system, where y grows
		// upward, to match the row layout.
		WYPoint location = Director.getInstance().convertToGL(event.getX(), event.getY());

		// 屏幕空白处的处理
		if (location.x - OFFX < 0 || location.y - OFFY < 0) {
			// Rejected before the division because the int cast truncates toward zero, so a point
			// just left of or below the board would otherwise map to column or row 0.
			return false;
		}

		// -----[判断选中的是哪一个方块]------
		// -------------[如果没有选中，直接返回]-------
		int col = (int) ((location.x - OFFX) / TILEWIDTH);
		int row = (int) ((location.y - OFFY) / TILEHEIGHT);

		// Only a touch on an empty cell counts as a move. A touch off the board or on a tile
		// cancels the combo and zeroes COMBO_COUNT.
		if (row >= MROW || col >= MCOL) {
			// 无效点击处理
			comboState = ComboState.OFF;// 表示点击在棋盘以外取消连击
			COMBO_COUNT = 0;
			return false;
		} else if (arrTile[row][col] == -1) {
			// A touch on an empty cell clears the wrong-move marks and is tried as a move.
			removeChildByTag(this, kTagWrong);
		} else {
			comboState = ComboState.OFF;// 点击在非空方块上，取消连击
			COMBO_COUNT = 0;
			return false;
		}

		// --------[开始消除并报告游戏结果]---------
		boolean clicked = doClick(row, col);
		// COMBO_COUNT was already raised inside doClick, so it is 1 for the first clear in a
		// chain.
		if (clicked) {

			// 获得成功后的连击动画特效
			if (COMBO_COUNT <= 1) {
				// First clear in a chain: it opens the combo window without any bonus.
				comboState = ComboState.ON;
				CLEAR_SPAN = MAX_CLEAR_SPAN;
			}

			else if (comboState == ComboState.ON) {
				CLEAR_SPAN = MAX_CLEAR_SPAN;

				removeChildByTag(this, kTagCombo);// 删除上次的显示combo

				// The label counts the extra clears: the third clear in a row shows 2 and
				// subtracts 2 points.
				comboLabel = Label.make((COMBO_COUNT - 1) + " " + getText(R.string.combo), 16,
						"DroidSans", 1, 0);
				comboLabel.setColor(new WYColor3B(24, 246, 113));
				comboLabel.setPosition(location.x, location.y);
				IntervalAction seq = (IntervalAction) Sequence
						.make((FiniteTimeAction) DelayTime.make(0.2f).autoRelease(),
								(MoveBy) MoveBy.make(0.4f, 0, 10).autoRelease(),
								(FiniteTimeAction) Hide.make().autoRelease()).autoRelease();

				comboLabel.runAction(seq);
				comboLabel.autoRelease(true);

				// The bonus is taken after doClick's own deduction, and updateGameScores may end
				// the game here.
				gameScores -= (COMBO_COUNT - 1) * COMBO_SCORE; // 积分

				// 更新结果
				updateGameScores();

				addChild(comboLabel, kTagCombo, kTagCombo);
			}

		}
		return super.wyTouchesBegan(event);

	}

	/**
	 * Finds the nearest tile in each of the four directions and removes every tile whose type
	 * matches the type found in another direction. It returns true if at least one tile was
	 * cleared.
	 */
	private boolean doClick(int row, int col) {
		// 判断是否成功点击
		boolean cleared = false;

		// tile返回的是离点击区最近的非空块之间的空块的数量，type返回的是最近的非空块的种类
		int tile_up = 0, tile_down = 0, tile_left = 0, tile_right = 0, type_up = -2, type_down = -3, type_left = -4, type_right = -5;

		// 清除的方块的个数
		int clear_count = 0;

		// -------检查一下上下左右是否有相同的方块---------
		int i;
		// The scan starts at i = 0 on the touched cell, which is empty, so i ends as the step
		// distance to the first tile; at the board edge the distance stays 0 and the type keeps
		// its default.
		for (i = 0;; ++i) {
			if (row - i < 0)
				break;

			if (arrTile[row - i][col] != -1) {
				tile_down = i;
				type_down = arrTile[row - i][col];
				break;
			}

		}

		for (i = 0;; ++i) {
			if (row + i >= MROW)
				break;

			if (arrTile[row + i][col] != -1) {
				tile_up = i;
				type_up = arrTile[row + i][col];
				break;
			}

		}

		for (i = 0;; ++i) {
			if (col + i >= MCOL)
				break;

			if (arrTile[row][col + i] != -1) {
				tile_right = i;
				type_right = arrTile[row][col + i];
				break;
			}

		}

		for (i = 0;; ++i) {
			if (col - i < 0)
				break;

			if (arrTile[row][col - i] != -1) {
				tile_left = i;
				type_left = arrTile[row][col - i];
				break;
			}

		}

		// ---------- [由于存在两个或三个方向相同方块时，必须分析四个方向哪一边是必须的，否则搜索一个相同方块之后就停止搜索了]
		// ---------- [所以要判断那一边才是真实存在的，那一边是”被盖住“的]
		int fl_up = 0, fl_down = 0, fl_left = 0, fl_right = 0;

		// fl_* 等于1表示对应方向将成为有效配对
		if (type_up == type_down) {
			// The unmatched defaults -2 to -5 differ from each other and from every tile type, so
			// a direction with no tile never pairs.
			fl_up = 1;
			fl_down = 1;
		}

		if (type_up == type_left) {
			fl_up = 1;
			fl_left = 1;
		}

		if (type_up == type_right) {
			fl_up = 1;
			fl_right = 1;
		}

		if (type_down == type_left) {
			fl_down = 1;
			fl_left = 1;

		}

		if (type_down == type_right) {
			fl_down = 1;
			fl_right = 1;
		}

		if (type_right == type_left) {
			fl_right = 1;
			fl_left = 1;
		}
		// --------- [消除时，不能消除的是那些不唯一的方向上的方块]
		// --------- [即那些“被盖住”的方块，例如type_up相等type_left相等但type_down不等于type_left，type_left被盖住了]
		// --------- [fl_up、fl_left为1，fl_down为0，向下的方块不能消除，只能消上左方向，效果是消掉2个方块如同消掉一个不能连击]
		if (fl_up == 1) {
			// Dots cover every cell from the touch to the tile, both ends included: a tile 3 rows
			// up from row 2 gets dots on rows 2 to 5.
			for (i = 0; i <= tile_up; ++i) {
				drawDot(row + i, col, kTagLine);

			}
			showPopClear(arrTile[row + tile_up][col], row + tile_up, col);
			// The cell is emptied before clearPops redraws the board, so the removed tile is not
			// drawn again.
			arrTile[row + tile_up][col] = -1;
			clear_count += 1;
			// Called once per tile, so the saved total and the redraw both happen for each tile
			// cleared.
			clearPops();
		}
		if (fl_down == 1) {
			for (i = 0; i <= tile_down; ++i) {

				drawDot(row - i, col, kTagLine);
			}
			showPopClear(arrTile[row - tile_down][col], row - tile_down, col);
			arrTile[row - tile_down][col] = -1;
			clear_count += 1;
			clearPops();
		}
		if (fl_left == 1) {
			for (i = 0; i <= tile_left; ++i) {
				drawDot(row, col - i, kTagLine);

			}
			showPopClear(arrTile[row][col - tile_left], row, col - tile_left);
			arrTile[row][col - tile_left] = -1;
			clear_count += 1;
			clearPops();
		}

		if (fl_right == 1) {
			for (i = 0; i <= tile_right; ++i) {
				drawDot(row, col + i, kTagLine);

			}

			showPopClear(arrTile[row][col + tile_right], row, col + tile_right);
			arrTile[row][col + tile_right] = -1;
			clear_count += 1;
			clearPops();
		}
		// 计算积分
		if (clear_count > 0) {
			// A tile pair counts as a scoring clear even when other directions stay unmatched; the
			// combo count grows by one per successful touch, not per tile.
			cleared = true;
			COMBO_COUNT += 1; // 累计连击记录
			// Points drop by 5 times the square of the number of tiles cleared: 2 tiles cost 20, 3
			// cost 45 and 4 cost 80.
			gameScores -= clear_count * clear_count * POP_COUNT;// 奖励积分公式
			updateGameScores();

		}

		// 音效判断，类似于上面的方块比较方法
		if (fl_up == 1 || fl_down == 1 || fl_left == 1 || fl_right == 1) {
			// Any matched direction plays the match sounds; otherwise a wrong mark stays on the
			// cell until the next touch on an empty cell.
			playClickSound();
			playEffect(R.raw.match);
		} else {
			playEffect(R.raw.wrong);
			showWrongTile(row, col);
		}
		return cleared;
	}

	/**
	 * Each dot is tagged so removeDots can clear the whole path at once.
	 */
	private void drawDot(int row, int col, int tag) {
		Dot dot = new Dot(Texture2D.makePNG(R.drawable.img_dot));
		dot.setPosition((col + 0.5f) * TILEWIDTH + OFFX, (row + 0.5f) * TILEHEIGHT + OFFY);

		dot.setTag(tag);
		dot.autoRelease(true);

		addChild(dot);
	}

	/**
	 * Removes every path dot in one call.
	 */
	public void removeDots() {
		removeChildByTag(this, kTagLine);
	}

	/**
	 * Marks a touched cell where nothing matched; it is tagged kTagWrong so the next touch on an
	 * empty cell or a new game removes it.
	 */
	private void showWrongTile(int row, int col) {
		Sprite wrong = Sprite.make(R.drawable.img_wrong);
		wrong.setPosition((col + 0.5f) * TILEWIDTH + OFFX, (row + 0.5f) * TILEHEIGHT + OFFY);

		wrong.setTag(kTagWrong);
		wrong.autoRelease(true);
		addChild(wrong);
	}

	/**
	 * Adds one to a cleared-tile total that persists across rounds, then redraws the board.
	 */
	public void clearPops() {
		// 累计清除的方块的个数
		int totalClear = settings.getInt(Config.PREF_TOTAL_CLEAR, 0);
		totalClear += 1;
		settings.edit().putInt(Config.PREF_TOTAL_CLEAR, totalClear).commit();

		// 更新界面显示信息，更新游戏结果
		updateGame();
	}

	/**
	 * Uses the same texture slice as the tile it replaces, at the same cell position.
	 */
	private void showPopClear(int type, int row, int col) {
		PopClear pop = new PopClear(texPop);
		pop.setTextureRect(WYRect.make(type * PWIDTH, 0, PWIDTH, PHEIGHT));
		pop.setPosition((col + 0.5f) * TILEWIDTH + OFFX, (row + 0.5f)
				* TILEHEIGHT + OFFY);
		pop.setTag(kTagPopClear);
		pop.autoRelease(true);
		pop.setDither(true);

		addChild(pop);
	}

	public void removeReadyScreen() {
		removeChildByTag(this, kTagReady);
	}

	/**
	 * Reads the sound preference on each call, so a toggle takes effect at once.
	 */
	private void playEffect(int resID) {
		boolean soundFlag = settings.getBoolean(Config.PREF_SOUND, true);
		if (soundFlag)
			AudioManager.playEffect(resID);
	}

	private void playClickSound() {
		boolean soundFlag = settings.getBoolean(Config.PREF_SOUND, true);
		if (soundFlag)
			AudioManager.playEffect(R.raw.click);
	}

	/**
	 * Resolves a string resource through the director's context.
	 */
	public String getText(int resId) {
		return Director.getInstance().getContext().getText(resId).toString();
	}
	
	/**
	 * Stores the incoming challenge; its id and the challenger's time are used when the next round
	 * ends.
	 */
	public void playChallenge(final ChallengeRequest request) {
		mCtuId = request.getCtuId();
		mCompetitorScore = request.getScore();
		mChallenging = true;
	}
}
