/*
 * Runs one round of a tile-clearing board game as a scene: a 6 by 11 grid of typed tiles where
 * tapping an empty cell finds the nearest tile in each of the four directions and clears every
 * direction whose tile type matches another direction's. The constructor builds the grid, the HUD
 * and a ready screen, then schedules two 0.1 s timers: gameLoop drains the time bar and refills
 * the board, and clearCombo counts down the combo window. Touches move the state from READY to
 * RUNNING, and doClick edits arrTile, adds to the score and redraws through clearPops and
 * updateBoard. When time runs out, a game-over or challenge-result dialog stores the best score in
 * shared preferences and posts results to the WiGame service. Its menu items call back into
 * newGame, exitGame or sendChallenge by method name.
 */
package net.zaltetia.WiCrossClear;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.game.WiGame;
import com.wiyun.game.model.ChallengeRequest;

import java.util.ArrayList;

public class GameScene extends Scene {

	private Texture2D texPop;
	private SpriteBatchNode batchPop;
	/**
	 * Grid size. Together with TILEWIDTH and TILEHEIGHT this fixes the playing area at 440 by 240
	 * px.
	 */
	private int MROW = 6, MCOL = 11;// 主数组维数
	private int TIME_BAR_WIDTH = 179,TIME_BAR_HEIGHT = 9;// 设置游戏时间长度按多少点
	private int TOTAL_POPS = 8;// 牌的种类
	private int REAL_POPS = 6;// 实际游戏中的牌的种类，大于REAL_POPS的牌填充为-1
	/**
	 * Counted in timer units: gameLoop subtracts 2 every 0.1 s, so 2000 lasts 1000 ticks, about
	 * 100 seconds.
	 */
	private int GAME_TIME = 2000;// 游戏时间
	private int PWIDTH = 35, PHEIGHT = 35;// 牌图尺寸(px)
	private final int TILEWIDTH = 40, TILEHEIGHT = 40;// 格子尺寸(px)
	private int MAX_EMPTY_COUNT = 30;// 游戏中空格超过多少补牌
	/**
	 * In timer units, 100 equals 50 gameLoop ticks, about 5 seconds.
	 */
	private int NO_MATCH_LOST_TIME = 100;// 选不中扣的时间
	private int POP_COUNT = 5;// 一个牌的基础分
	private int COMBO_SCORE = 1;// combo时每次增加的分数
	private int MAX_CLEAR_SPAN = 10;// 超过多长时间不点空就失去combo
	/**
	 * Ticks left in the current combo window. clearCombo decrements it every 0.1 s, so 10 gives
	 * about one second to land the next clear.
	 */
	private int CLEAR_SPAN = MAX_CLEAR_SPAN;
	private Label comboLabel;
	/**
	 * Indexed [row][col], with row 0 at the bottom of the screen. -1 marks an empty cell and 0 to
	 * REAL_POPS-1 a tile type; the type also selects the PWIDTH-wide frame in the tile texture.
	 */
	private int[][] arrTile;// 游戏里牌的数组
	/**
	 * Holds tile types in pairs before shuffling. resetGame fills it and randTypeArray copies it
	 * into arrTile.
	 */
	private ArrayList<Integer> arrTiles;// 初始化时随机基本牌形的面板
	private int gameScores;// 当前游戏分数
	private int gameTime;// 当前剩余游戏时间
	private int COMBO_COUNT = 0;// 用于combo的消牌数量记数
	/**
	 * Horizontal offset that centres the grid. For example, a 480 px wide window gives (480 - 440)
	 * / 2 = 20.
	 */
	private float OFFX;// 牌区域偏移
	private final int OFFY = 29;// 牌区域偏移
	// 游戏状态
	public enum GameState {
		READY, PAUSED, RUNNING, GAMEOVER
	}

	public enum ComboState {
		ON, OFF
	}

	private GameState gameState;// 游戏状态
	private ComboState comboState;// combo状态
	private Label tfScores;// 分数文本框
	private MenuItemToggle sound;// 音效开关
	// 各种tag
	private final int kTagTimeBarProcess = 1000;
	private final int kTagPop = 1001;
	private final int kTagReady = 1002;
	private final int kTagWrong = 1003;
	private final int kTagLine = 1004;
	private final int kTagPopClear = 1005;
	private final int kTagDialog = 1006;
	private final int kTagCombo = 1007;
	// 定时回调
	private TargetSelector update;
	private TargetSelector comboTimer;
	// 更新频率
	private final float updateTime = 0.1f;// s
	private final WYColor3B BLACK = new WYColor3B(0, 0, 0);
	private SharedPreferences settings;
	/**
	 * Re-entry guard for removeChildByTag. While one removal loop runs, a nested call returns
	 * without removing anything.
	 */
	private boolean isRemovingByTag = false;
	private SpriteEx timeBarProcess;

	private WYSize winSize = Director.getInstance().getWindowSize();

	private boolean mChallenging;
	private int mCompetitorScore;
	private String mCtuId;

	public GameScene() {
		settings = Director.getInstance().getContext()
				.getSharedPreferences(Config.PREF, Context.MODE_PRIVATE);
		// Must be set before initGame, because every tile position computed there adds OFFX.
		OFFX = (winSize.width - MCOL * TILEWIDTH) / 2;
		// 初始化游戏
		initGame();
		setTouchEnabled(true);
		autoRelease(true);
	}

	/**
	 * The order matters: resetGame fills arrTile before showPops draws it, and initStage must
	 * create texPop before drawPop uses it. The two timers run from construction, but gameLoop
	 * does nothing until the state becomes RUNNING.
	 */
	private void initGame() {
		arrTiles = new ArrayList<Integer>();
		arrTile = new int[MROW][MCOL];
		resetGame();
		initStage();
		showPops();
		showReadyScreen();
		update = new TargetSelector(this, "gameLoop(float)",
				new Object[] { 0.0f });
		schedule(update, updateTime);

		comboTimer = new TargetSelector(this, "clearCombo(float)",
				new Object[] { 0.0f });
		schedule(comboTimer, updateTime);
	}

	/**
	 * 初始化界面
	 */
	private void initStage() {
		// 加载背景图
		Sprite bg = Sprite.make(R.drawable.bg);
		bg.setPosition(winSize.width / 2, winSize.height / 2);
		bg.setDither(true);
		addChild(bg);

		// 加载牌
		if (settings.getInt(Config.PREE_NEWTHEME, -1) == 1) {
			batchPop = SpriteBatchNode.make(Texture2D
					.makePNG(R.drawable.batch_pop1));
			texPop = (Texture2D) Texture2D.makePNG(R.drawable.batch_pop1)
					.autoRelease();
		} else {
			batchPop = SpriteBatchNode.make(Texture2D
					.makePNG(R.drawable.batch_pop));
			texPop = (Texture2D) Texture2D.makePNG(R.drawable.batch_pop)
					.autoRelease();
		}
		addChild(batchPop);

		// 加载剩余时间空槽
		Sprite bgTimeBar = Sprite.make(R.drawable.bg_time_bar);
		bgTimeBar.setPosition(75 + bgTimeBar.getWidth() / 2,
				winSize.height - 28);
		bgTimeBar.setDither(true);
		bgTimeBar.autoRelease(true);
		addChild(bgTimeBar);

		// 加载剩余时间进度条
		SpriteBatchNode batchTimeBarProcess = SpriteBatchNode.make(Texture2D
				.makePNG(R.drawable.bg_time_bar_process));
		addChild(batchTimeBarProcess);

		timeBarProcess = SpriteEx.make(batchTimeBarProcess,
				WYRect.make(0, 0, TIME_BAR_WIDTH, TIME_BAR_HEIGHT));
		// The bar is anchored at its centre, so placing it at 76 + width/2 puts its left edge at x
		// = 76. updateGameTime repeats this after shrinking the bar.
		timeBarProcess.setPosition(76 + timeBarProcess.getWidth() / 2,
				winSize.height - 28);
		timeBarProcess.setDither(true);
		timeBarProcess.autoRelease(true);
		batchTimeBarProcess.addChild(timeBarProcess, kTagTimeBarProcess);

		// 加载时间标签
		Label tfTime = Label.make(getText(R.string.time) + ":",
				Config.GAME_LABEL_SIZE);
		tfTime.setAnchorPercent(0, 1);
		tfTime.setColor(BLACK);
		tfTime.setPosition(10, winSize.height - 10);
		tfTime.autoRelease(true);
		addChild(tfTime);

		// 加载分数标签
		tfScores = Label.make(getText(R.string.score) + ":0",
				Config.GAME_LABEL_SIZE);
		tfScores.setAnchorPercent(0, 1);
		tfScores.setColor(BLACK);
		tfScores.setPosition(275, winSize.height - 10);
		tfScores.autoRelease(true);
		addChild(tfScores);

		// 音效开关
		MenuItem sound_on = MenuItemSprite.make(R.drawable.m_sound_on,
				R.drawable.m_sound_on, R.drawable.m_sound_on);
		MenuItem sound_off = MenuItemSprite.make(R.drawable.m_sound_off,
				R.drawable.m_sound_off, R.drawable.m_sound_off);
		sound = MenuItemToggle.make(null,
				new TargetSelector(this, "toggleSound", null), sound_on,
				sound_off);
		sound.setPosition(-winSize.width / 2 + sound.getWidth() / 2 + 10,
				-winSize.height / 2 + 20);

		// Index 0 of the toggle shows the sound-on image and index 1 the sound-off image, matching
		// the stored preference, which defaults to on.
		boolean soundFlag = settings.getBoolean(Config.PREF_SOUND, true);
		if (!soundFlag) {
			sound.setSelectedIndex(1);
		} else {
			sound.setSelectedIndex(0);
		}
		MenuItemSprite exit = MenuItemSprite.make(R.drawable.m_pause,
				R.drawable.m_pause_f, this, "pauseGame");
		exit.setPosition(winSize.width / 2 - exit.getWidth() / 2 - 5,
				winSize.height / 2 - exit.getHeight() / 2 - 8);

		Menu menu = Menu.make(exit, sound);
		addChild(menu);
	}

	/**
	 * i is the tile type (the atlas frame), y the row and x the column. With out set, the tile
	 * starts at the bottom edge (y = 0) and eases up to its cell over 0.18 * (MROW - y) seconds,
	 * so row 0 takes 1.08 s and row 5 takes 0.18 s.
	 */
	private void drawPop(int i, int y, int x, boolean out) {
		Sprite pop = Sprite.make(texPop,
				WYRect.make(PWIDTH * i, 0, PWIDTH, PHEIGHT));
		if (out) {
			pop.setPosition(x * TILEWIDTH + TILEWIDTH / 2 + OFFX, 0);
			pop.runAction(EaseBackIn.make(MoveTo.make(0.18f * (MROW - y),
					x * TILEWIDTH + TILEWIDTH / 2 + OFFX, 0, x * TILEWIDTH
							+ TILEWIDTH / 2 + OFFX, y * TILEHEIGHT
							+ TILEHEIGHT / 2 + OFFY)));
		} else {
			pop.setPosition(x * TILEWIDTH + TILEWIDTH / 2 + OFFX, y
					* TILEHEIGHT + TILEHEIGHT / 2 + OFFY);
		}
		// All board tiles share kTagPop so that updateBoard can remove them together before
		// redrawing.
		pop.setTag(kTagPop);
		pop.autoRelease(true);
		pop.setDither(true);
		addChild(pop);
	}

	private void showPops() {
		for (int i = 0; i < MROW; i++) {
			for (int j = 0; j < MCOL; j++) {
				int v = arrTile[i][j];
				if (v >= 0) {
					drawPop(v, i, j, true);
				}
			}
		}
	}

	private void showReadyScreen() {
		Sprite img_ready = Sprite.make(R.drawable.img_ready);
		// Starts 300 px left of centre and slides 300 px right to the centre. wyTouchesBegan later
		// slides it another 300 px off to the right.
		img_ready.setPosition(winSize.width / 2 - 300, winSize.height / 2);
		addChild(img_ready, kTagReady, kTagReady);
		img_ready.runAction(MoveBy.make(0.4f, 300, 0));
		playEffect(R.raw.ready);
	}

	/**
	 * Called every 0.1 s. The game-over check runs first, and both timers are unscheduled there,
	 * so no refill or bar update follows the end of the game. newGame schedules them again.
	 */
	public void gameLoop(float dt) {
		if (gameState == GameState.RUNNING) {
			// 每次回调扣除的时间
			gameTime -= 2;
			if (gameTime <= 0) {
				unschedule(update);
				unschedule(comboTimer);
				gameState = GameState.GAMEOVER;

				// Resets the combo so that a finished game leaves no combo state behind.
				comboState = ComboState.OFF;
				COMBO_COUNT = 0;

				if (mChallenging) {
					showChallengeResult();
				} else {
					showGameOverDialog();
				}
				submitAchivements();
			} else {
				fillBoard();
				updateGameTime();
			}

		}
	}

	/**
	 * Runs on its own 0.1 s timer and is not gated by gameState, so the combo window keeps
	 * counting down while the game is paused.
	 */
	public void clearCombo(float dt) {
		if (comboState == ComboState.ON) {
			CLEAR_SPAN--;
			if (CLEAR_SPAN <= 0) {
				comboState = ComboState.OFF;
				COMBO_COUNT = 0;
			}
		}
	}

	/**
	 * 比赛结果显式
	 */
	private void showChallengeResult() {
		// Cleared here so that the next game ends with the normal game-over dialog unless
		// playChallenge is called again.
		mChallenging = false;
		playEffect(R.raw.gameover);

		// Removes any earlier dialog nodes so that two dialogs never stack.
		removeChildByTag(this, kTagDialog);

		StringBuilder resultText;
		if (gameScores > mCompetitorScore) {
			resultText = new StringBuilder(getText(R.string.mode_win_prefix));
		} else if (gameScores < mCompetitorScore) {
			resultText = new StringBuilder(getText(R.string.mode_loss_prefix));
		} else {
			resultText = new StringBuilder(getText(R.string.mode_draw_prefix));
		}
		resultText.append(mCompetitorScore);

		// The second argument is the score difference. For example, 320 against a competitor's 300
		// submits 20; a loss gives a negative value.
		WiGame.submitChallengeResult(mCtuId, gameScores - mCompetitorScore,
				gameScores, null);

		final float kDuration = 0.4f;

		Sprite bg = Sprite.make(R.drawable.bg_dialog);
		bg.setPosition(winSize.width / 2 + 3, winSize.height / 2 - 100);
		bg.setDither(true);
		bg.autoRelease(true);
		addChild(bg, kTagDialog, kTagDialog);
		bg.runAction((MoveBy) MoveBy.make(kDuration, 0, 100).autoRelease());

		Label title = Label.make(getText(R.string.game_over), 22);
		title.setAnchorPercent(0, 0);
		// Labels start 346 px left of the centre and slide 200 px right, ending at 146 px left of
		// the centre, while the background rises 100 px.
		title.setPosition(-346 + winSize.width / 2, 232);
		title.setColor(BLACK);
		title.autoRelease(true);
		title.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());
		addChild(title, kTagDialog, kTagDialog);

		int recordScores = settings.getInt(Config.PREF_SCORE, 0);

		Label tf_record = Label.make(getText(R.string.record) + ":"
				+ recordScores, 22);
		tf_record.setAnchorPercent(0, 0.5f);
		tf_record.setPosition(-346 + winSize.width / 2, 200);
		tf_record.setColor(new WYColor3B(0xff, 0xff, 0xff));
		tf_record.autoRelease(true);
		tf_record.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());

		Label tf_win = Label.make(resultText.toString(), 22);
		tf_win.setAnchorPercent(0, 0.5f);
		tf_win.setPosition(-346 + winSize.width / 2, 200);
		tf_win.setColor(new WYColor3B(0xff, 0xff, 0xff));
		tf_win.autoRelease(true);
		tf_win.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());
		addChild(tf_win, kTagDialog, kTagDialog);

		// The stored record only ever increases. The record label above still shows the value read
		// before this update.
		if (gameScores > recordScores) {
			settings.edit().putInt(Config.PREF_SCORE, gameScores).commit();
		}

		WiGame.submitScore("YOUR_LEADERBOARD_ID", gameScores, null, true);

		Label tf_gameScores = Label.make(
				getText(R.string.score) + ":" + gameScores, 22);
		tf_gameScores.setAnchorPercent(0, 0.5f);
		tf_gameScores.setPosition(-346 + winSize.width / 2, 165);
		tf_gameScores.autoRelease(true);
		tf_gameScores.setColor(new WYColor3B(0xff, 0xff, 0xff));
		tf_gameScores.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());
		addChild(tf_gameScores, kTagDialog, kTagDialog);

		// 加载再玩一次菜单
		MenuItemLabel newGame = MenuItemLabel.make(getText(R.string.new_game),
				"DroidSans", 22, this, "newGame");
		newGame.setColor(BLACK);
		newGame.setTag(kTagDialog);
		newGame.setAnchorPercent(0, 0.5f);
		// Menu item positions are relative to the menu. This item moves right by 200 and the next
		// one moves left by 200, so both end at x = -146.
		newGame.setPosition(-346, -35);
		newGame.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());

		// 加载退出游戏
		MenuItemLabel exitGame = MenuItemLabel.make(getText(R.string.exit_game),
				"DroidSans", 22, this, "exitGame");
		exitGame.setColor(BLACK);
		exitGame.setTag(kTagDialog);
		exitGame.setAnchorPercent(0, 0.5f);
		exitGame.setPosition(54, -65);
		exitGame.runAction((MoveBy) MoveBy.make(kDuration, -200, 0).autoRelease());

		Menu menu = Menu.make(newGame, exitGame);

		addChild(menu, kTagDialog, kTagDialog);
	}

	/**
	 * Refills one cell per tick, and only once at least MAX_EMPTY_COUNT cells are empty. A new
	 * board has 16 empty cells, so refills start after 14 tiles have been cleared. The new type is
	 * the random index modulo REAL_POPS: for example, index 13 gives type 1.
	 */
	private void fillBoard() {
		int arrcount = 0;
		// Sized for the worst case in which every cell is empty. Only the first arrcount rows are
		// filled in.
		int[][] arrEmpty = new int[MROW * MCOL][2];
		for (int i = 0; i < MROW; i++) {
			for (int j = 0; j < MCOL; j++) {
				if (arrTile[i][j] == -1) {
					arrEmpty[arrcount][0] = i;// row
					arrEmpty[arrcount][1] = j;// col
					arrcount++;
				}
			}
		}
		if (arrcount >= MAX_EMPTY_COUNT) {// 超过一定格子才补牌
			int rand = (int) (Math.random() * arrcount);
			arrTile[arrEmpty[rand][0]][arrEmpty[rand][1]] = rand % REAL_POPS;
			updateBoard();
		}
	}

	/**
	 * Only one achievement is unlocked per game, the band the final score falls in. For example,
	 * 2500 unlocks only the third one.
	 */
	private void submitAchivements() {
		if (gameScores >= 500 && gameScores < 1000) {
			WiGame.unlockAchievement("YOUR_ACHIEVEMENT_ID_1");
		} else if (gameScores >= 1000 && gameScores < 2000) {
			WiGame.unlockAchievement("YOUR_ACHIEVEMENT_ID_2");
		} else if (gameScores >= 2000 && gameScores < 3000) {
			WiGame.unlockAchievement("YOUR_ACHIEVEMENT_ID_3");
		} else if (gameScores >= 3000 && gameScores < 4000) {
			WiGame.unlockAchievement("YOUR_ACHIEVEMENT_ID_4");
		} else if (gameScores >= 4000) {
			WiGame.unlockAchievement("YOUR_ACHIEVEMENT_ID_5");
		}
	}

	private void updateGame() {
		updateGameScores();
		updateBoard();
	}

	/**
	 * Sets the label text, then uses func callbacks to enlarge the font to 27 and restore it to
	 * GAME_LABEL_SIZE after 0.2 s, as a short pulse.
	 */
	private void updateGameScores() {
		tfScores.setText(getText(R.string.score) + ":" + gameScores);
		CallFunc scalMax = (CallFunc) CallFunc.make(
				new TargetSelector(this, "func(int)",
						new Object[] { 27 })).autoRelease();
		CallFunc scalMin = (CallFunc) CallFunc.make(
				new TargetSelector(this, "func(int)",
						new Object[] { Config.GAME_LABEL_SIZE })).autoRelease();
		IntervalAction seqAction = Sequence.make(
				scalMax,
				(FiniteTimeAction) DelayTime.make(0.2f)
						.autoRelease(),
				scalMin);
		tfScores.runAction(seqAction);
	}

	public void func(int fontsize) {
		tfScores.setFontSize(fontsize);
	}

	private void updateGameTime() {
		// Width is proportional to the time left. With k = (int)(10 / updateTime), the divisor is
		// GAME_TIME rounded down to a multiple of k. When k divides GAME_TIME evenly, gameTime
		// 1000 gives 1000 * 179 / 2000 = 89 px by integer division.
		int realWidth = (gameTime * TIME_BAR_WIDTH)
				/ (GAME_TIME / (int) (10 / updateTime) * (int) (10 / updateTime));
		// gameTime can drop below zero when a miss penalty exceeds the time left; the bar is then
		// shown with zero width.
		if (realWidth >= 0) {
			timeBarProcess.setTextureRect(WYRect.make(0, 0, realWidth,
					TIME_BAR_HEIGHT));
			// getWidth now returns the shrunken width, so this keeps the left edge at x = 76 while
			// the right edge moves left.
			timeBarProcess.setPosition(76 + timeBarProcess.getWidth() / 2,
					winSize.height - 28);
		} else {
			timeBarProcess
					.setTextureRect(WYRect.make(0, 0, 0, TIME_BAR_HEIGHT));
		}
	}

	// 更新面板
	private void updateBoard() {
		// Redraws the whole board from arrTile without animation. Every tile sprite is removed
		// first so that none is drawn twice.
		removeChildByTag(this, kTagPop);
		for (int i = 0; i < MROW; i++) {
			for (int j = 0; j < MCOL; j++) {
				int v = arrTile[i][j];
				if (v >= 0) {
					drawPop(v, i, j, false);
				}
			}
		}
	}

	// 游戏结束对话框
	private void showGameOverDialog() {
		playEffect(R.raw.gameover);
		
		removeChildByTag(this, kTagDialog);

		final float kDuration = 0.4f;

		Sprite bg = Sprite.make(R.drawable.bg_dialog);
		bg.setPosition(winSize.width / 2 + 3, winSize.height / 2 - 100);
		bg.setDither(true);
		bg.autoRelease(true);
		addChild(bg, kTagDialog, kTagDialog);
		bg.runAction((MoveBy) MoveBy.make(kDuration, 0, 100).autoRelease());

		Label title = Label.make(getText(R.string.game_over), 22);
		title.setAnchorPercent(0, 0);
		title.setPosition(-346 + winSize.width / 2, 232);
		title.setColor(BLACK);
		title.autoRelease(true);
		title.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());
		addChild(title, kTagDialog, kTagDialog);

		int recordScores = settings.getInt(Config.PREF_SCORE, 0);

		Label tf_record = Label.make(getText(R.string.record) + ":"
				+ recordScores, 22);
		tf_record.setAnchorPercent(0, 0.5f);
		tf_record.setPosition(-346 + winSize.width / 2, 200);
		tf_record.setColor(new WYColor3B(0xff, 0xff, 0xff));
		tf_record.autoRelease(true);
		tf_record.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());
		addChild(tf_record, kTagDialog, kTagDialog);

		if (gameScores > recordScores) {
			settings.edit().putInt(Config.PREF_SCORE, gameScores).commit();
		}

		WiGame.submitScore("YOUR_LEADERBOARD_ID", gameScores, null, true);
		
		Label tf_gameScores = Label.make(
				getText(R.string.score) + ":" + gameScores, 22);
		tf_gameScores.setAnchorPercent(0, 0.5f);
		tf_gameScores.setPosition(-346 + winSize.width / 2, 165);
		tf_gameScores.autoRelease(true);
		tf_gameScores.setColor(new WYColor3B(0xff, 0xff, 0xff));
		tf_gameScores.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());
		addChild(tf_gameScores, kTagDialog, kTagDialog);

		// 加载再玩一次菜单
		MenuItemLabel newGame = MenuItemLabel.make(getText(R.string.new_game),
				"DroidSans", 22, this, "newGame");
		newGame.setColor(BLACK);
		newGame.setTag(kTagDialog);
		newGame.setAnchorPercent(0, 0.5f);
		newGame.setPosition(-346, -35);
		newGame.runAction((MoveBy) MoveBy.make(kDuration, 200, 0).autoRelease());

		// 加载发送挑战菜单
		MenuItemLabel challenge = MenuItemLabel.make(
				getText(R.string.send_challenge), "DroidSans", 22, this,
				"sendChallenge");
		challenge.setColor(BLACK);
		challenge.setTag(kTagDialog);
		challenge.setAnchorPercent(0, 0.5f);
		challenge.setPosition(54, -65);
		challenge.runAction((MoveBy) MoveBy.make(kDuration, -200, 0).autoRelease());

		Menu menu = Menu.make(newGame, challenge);

		addChild(menu, kTagDialog, kTagDialog);
	}

	/**
	 * 发送挑战
	 */
	public void sendChallenge() {
		// Sends the stored best score, not the score of the game that just ended.
		// showGameOverDialog has already raised the record if this game beat it.
		int recordScores = settings.getInt(Config.PREF_SCORE, 0);
		WiGame.sendChallenge("YOUR_CHALLENGE_ID", recordScores, null,
				"YOUR_LEADERBOARD_ID");
	}

	// 游戏暂停对话框
	private void showPauseDialog() {
		removeChildByTag(this, kTagDialog);
		
		final float duration = 0.4f;

		Sprite bg = Sprite.make(R.drawable.bg_dialog);

		bg.setPosition(winSize.width / 2 + 3, winSize.height / 2 - 100);
		bg.setDither(true);
		bg.autoRelease(true);
		addChild(bg, kTagDialog, kTagDialog);
		bg.runAction((MoveBy) MoveBy.make(duration, 0, 100).autoRelease());

		Label title = Label.make(getText(R.string.game_paused), 22);
		title.setAnchorPercent(0, 0);
		title.setPosition(-346 + winSize.width / 2, 230);
		title.setColor(BLACK);
		title.autoRelease(true);
		title.runAction((MoveBy) MoveBy.make(duration, 200, 0).autoRelease());
		addChild(title, kTagDialog, kTagDialog);

		// 加载继续游戏菜单
		MenuItemLabel resumeGame = MenuItemLabel.make(getText(R.string.resume),
				"DroidSans", 22, this, "resumeGame");
		resumeGame.setColor(BLACK);
		resumeGame.setTag(kTagDialog);
		resumeGame.setAnchorPercent(0, 0.5f);
		resumeGame.setPosition(-346, -5);
		resumeGame.runAction((MoveBy) MoveBy.make(duration, 200, 0).autoRelease());

		// 加载再玩一次菜单
		MenuItemLabel newGame = MenuItemLabel.make(getText(R.string.new_game),
				"DroidSans", 22, this, "newGame");
		newGame.setColor(BLACK);
		newGame.setTag(kTagDialog);
		newGame.setAnchorPercent(0, 0.5f);
		newGame.setPosition(-346, -35);
		newGame.runAction((MoveBy) MoveBy.make(duration, 200, 0).autoRelease());

		// 加载退出游戏
		MenuItemLabel exitGame = MenuItemLabel.make(getText(R.string.exit_game),
				"DroidSans", 22, this, "exitGame");
		exitGame.setColor(BLACK);
		exitGame.setTag(kTagDialog);
		exitGame.setAnchorPercent(0, 0.5f);
		exitGame.setPosition(54, -65);
		exitGame.runAction((MoveBy) MoveBy.make(duration, -200, 0).autoRelease());

		Menu menu = Menu.make(resumeGame, newGame, exitGame);

		addChild(menu, kTagDialog, kTagDialog);
	}

	// 从某节点删除指定标示的对象,仅处理一次
	private void removeChildByTag(Node node, int tag) {
		if (!isRemovingByTag) {
			isRemovingByTag = true;
			while (node.getChild(tag) != null) {
				node.removeChild(tag, true);
			}
			isRemovingByTag = false;
		}
	}

	/**
	 * 切换声音
	 */
	public void toggleSound() {
		// Reads the index the toggle now shows: 0 stores sound on and 1 stores sound off.
		int index = sound.getSelectedIndex();
		if (index == 0) {
			settings.edit().putBoolean(Config.PREF_SOUND, true).commit();
		} else if (index == 1) {
			settings.edit().putBoolean(Config.PREF_SOUND, false).commit();
		}
		// Runs after the preference is saved, so a click is heard only when sound has just been
		// turned on.
		playClickSound();
	}

	private void resetGame() {
		int i, j, pi;

		for (i = 0; i < MROW; i++) {
			for (j = 0; j < MCOL; j++) {
				arrTile[i][j] = 0;
			}
		}
		arrTiles.clear();

		// Builds 33 pairs for the 66 cells. Pair numbers whose value modulo 8 is 6 or 7 (6, 7, 14,
		// 15, 22, 23, 30, 31) become empty pairs, so a new board has 16 empty cells and 50 tiles
		// in matching pairs.
		for (pi = 0; pi < MROW * MCOL / 2; pi++) {
			if (pi % TOTAL_POPS >= REAL_POPS) {
				arrTiles.add(-1);
				arrTiles.add(-1);
			} else {
				arrTiles.add(pi % TOTAL_POPS);
				arrTiles.add(pi % TOTAL_POPS);
			}
		}
		randTypeArray(arrTiles);
		gameScores = 0;// 当前游戏分数
		gameTime = GAME_TIME;// 当前剩余游戏时间
		gameState = GameState.READY;
		isRemovingByTag = false;
	}

	/**
	 * Swaps each position with a random one, then copies the list into arrTile row by row. The -1
	 * branch only fills cells beyond the list length, which happens only when MROW * MCOL is odd.
	 */
	private void randTypeArray(ArrayList<Integer> arr) {
		int size = arr.size();
		for (int i = 0; i < size; i++) {
			int rand = (int) (Math.random() * size);
			int tmp = arr.get(i);
			arr.set(i, arr.get(rand));
			arr.set(rand, tmp);
		}
		for (int i = 0; i < MROW; i++) {
			for (int j = 0; j < MCOL; j++) {
				int count = i * MCOL + j;
				if (count < size) {
					arrTile[i][j] = arr.get(count);
				} else {
					arrTile[i][j] = -1;
				}
			}
		}
	}

	/**
	 * Unlike the first game, which starts from READY, this redraws the board in place and goes
	 * straight to RUNNING. The timers are unscheduled before being scheduled again so that they
	 * are not registered twice, and any Error from these calls is discarded.
	 */
	public void newGame() {
		playClickSound();
		resetGame();
		updateGame();
		gameState = GameState.RUNNING;
		removeChildByTag(this, kTagDialog);
		removeChildByTag(this, kTagWrong);
		try {
			unschedule(update);
			schedule(update, updateTime);
			unschedule(comboTimer);
			schedule(comboTimer, updateTime);
		} catch (Error e) {

		}
	}

	/**
	 * 显示排行版
	 */
	public void showLeaderboard() {
		playClickSound();
		WiGame.openLeaderboard("YOUR_LEADERBOARD_ID");
	}

	/**
	 * 继续游戏
	 */
	public void resumeGame() {
		playClickSound();
		// Only the state change is needed: gameLoop already checks for RUNNING, so the timer
		// resumes from where it stopped.
		gameState = GameState.RUNNING;
		removeChildByTag(this, kTagDialog);
	}

	/**
	 * 暂停游戏
	 */
	public void pauseGame() {
		// Pausing only works while running, so pressing pause during READY, GAMEOVER or an open
		// pause dialog does nothing.
		if (gameState == GameState.RUNNING) {
			gameState = GameState.PAUSED;
			playClickSound();
			showPauseDialog();
		}
	}

	/**
	 * 退出游戏
	 */
	public void exitGame() {
		playClickSound();
		Director.getInstance().popScene();
	}

	/**
	 * 单击
	 */
	@Override
	public boolean wyTouchesBegan(MotionEvent event) {
		// The first touch starts the game and also falls through to be handled as a move. The
		// ready image slides away and removeReadyScreen deletes it when the move ends.
		if (gameState == GameState.READY) {
			gameState = GameState.RUNNING;
			playEffect(R.raw.start);
			MoveBy move = (MoveBy) MoveBy.make(0.4f, 300, 0).autoRelease();
			CallFunc remove = (CallFunc) CallFunc.make(this,
					"removeReadyScreen").autoRelease();
			getChild(kTagReady).runAction(
					(Sequence) Sequence.make(move, remove).autoRelease());

		} else if (gameState != GameState.RUNNING) {
			return false;
		}
		boolean ret = false;
		WYPoint point = Director.getInstance().convertToGL(event.getX(), event.getY());
		// Checked before the int cast, because the cast truncates toward zero and would map a
		// touch just left of or below the grid onto column 0 or row 0.
		if (point.x - OFFX < 0 || point.y - OFFY < 0)
			return ret;
		int col = (int) ((point.x - OFFX) / TILEWIDTH);
		int row = (int) ((point.y - OFFY) / TILEHEIGHT);
		if (row < MROW && col < MCOL) {
			// Tapping a tile is neither a match nor a miss; it only breaks the combo.
			if (arrTile[row][col] != -1) {
				comboState = ComboState.OFF;
				COMBO_COUNT = 0;
				return ret;
			}

			removeChildByTag(this, kTagWrong);

			ret = doClick(row, col);
			if (ret) {
				// 此处为追加combo逻辑
				if (COMBO_COUNT <= 1) {
					comboState = ComboState.ON;
					CLEAR_SPAN = MAX_CLEAR_SPAN;
				} else {
					if (comboState == ComboState.ON) {
						CLEAR_SPAN = MAX_CLEAR_SPAN;
						removeChildByTag(this, kTagCombo);
						// Shows COMBO_COUNT - 1 and adds the same number of points. For example,
						// the third clear in a row shows "2" and adds 2 points on top of the clear
						// score.
						comboLabel = Label.make((COMBO_COUNT - 1) + " "
								+ getText(R.string.combo), 16, "DroidSans", 1,
								0);
						comboLabel.setColor(new WYColor3B(24, 246, 113));
						comboLabel.setPosition(point.x, point.y);
						IntervalAction seq = (IntervalAction) Sequence.make(
								(FiniteTimeAction) DelayTime.make(0.2f)
										.autoRelease(),
								(MoveBy) MoveBy.make(0.4f, 0, 10).autoRelease(),
								(FiniteTimeAction) Hide.make().autoRelease())
								.autoRelease();
						comboLabel.runAction(seq);
						comboLabel.autoRelease(true);
						gameScores += (COMBO_COUNT - 1) * COMBO_SCORE;
						updateGameScores();
						addChild(comboLabel, kTagCombo);
					}
				}
			}
			ret = super.wyTouchesBegan(event);
		}else{
			// A touch above or to the right of the grid breaks the combo.
			comboState = ComboState.OFF;
			COMBO_COUNT = 0;
		}
		return ret;
	}

	/**
	 * Requires arrTile[row][col] to be -1, which wyTouchesBegan ensures. Each scan therefore
	 * passes over r = 0 and stops at the nearest tile or the board edge. Returns true only if at
	 * least one tile was cleared.
	 */
	private boolean doClick(int row, int col) {
		boolean flPlay = false;
		int tile_up = 0, tile_down = 0, tile_left = 0, tile_right = 0;// 存储四个方向第一个可消除对象的位置
		// The defaults are distinct negative values, so a direction that reaches the edge never
		// matches another direction or a real tile type.
		int type_up = -2, type_down = -3, type_left = -4, type_right = -5;// 存储四个方向第一个可消除对象的类型
		int r, clear_count = 0;

		// 取下方第一个可消除对象
		for (r = 0;; r++) {
			if (row - r < 0) {
				break;
			} else if (arrTile[row - r][col] != -1) {
				tile_down = r;
				type_down = arrTile[row - r][col];
				break;
			}
		}

		// 取上方第一个可消除对象
		for (r = 0;; r++) {
			if (row + r >= MROW) {
				break;
			} else if (arrTile[row + r][col] != -1) {
				tile_up = r;
				type_up = arrTile[row + r][col];
				break;
			}
		}

		// 取右方第一个可消除对象
		for (r = 0;; r++) {
			if (col + r >= MCOL) {
				break;
			} else if (arrTile[row][col + r] != -1) {
				tile_right = r;
				type_right = arrTile[row][col + r];
				break;
			}
		}

		// 取左方第一个可消除对象
		for (r = 0;; r++) {
			if (col - r < 0) {
				break;
			} else if (arrTile[row][col - r] != -1) {
				tile_left = r;
				type_left = arrTile[row][col - r];
				break;
			}
		}

		int fl_up = 0, fl_down = 0, fl_left = 0, fl_right = 0;// 四个方向是否可消除的标记
		// 判定每个方向的位置类型是否一致
		if (type_up == type_down) {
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
		// 消除上方一致区域
		if (fl_up == 1) {
			// Draws a dot on every cell from the tapped cell to the matched tile, both included.
			for (int i = 0; i <= tile_up; i++) {
				drawDot(row + i, col, kTagLine);
			}
			showPopClear(arrTile[row + tile_up][col], row + tile_up, col);
			arrTile[row + tile_up][col] = -1;
			clear_count++;
			// Called once for each direction that clears, so the clear counter and the board
			// redraw run up to four times per tap.
			clearPops();
		}
		// 消除下方一致区域
		if (fl_down == 1) {
			for (int i = 0; i <= tile_down; i++) {
				drawDot(row - i, col, kTagLine);
			}
			showPopClear(arrTile[row - tile_down][col], row - tile_down, col);
			arrTile[row - tile_down][col] = -1;
			clear_count++;
			clearPops();
		}
		// 消除左方一致区域
		if (fl_left == 1) {
			for (int i = 0; i <= tile_left; i++) {
				drawDot(row, col - i, kTagLine);
			}
			showPopClear(arrTile[row][col - tile_left], row, col - tile_left);
			arrTile[row][col - tile_left] = -1;
			clear_count++;
			clearPops();
		}
		// 消除右方一致区域
		if (fl_right == 1) {
			for (int i = 0; i <= tile_right; i++) {
				drawDot(row, col + i, kTagLine);
			}
			showPopClear(arrTile[row][col + tile_right], row, col + tile_right);
			arrTile[row][col + tile_right] = -1;
			clear_count++;
			clearPops();
		}
		if (clear_count > 0) {
			flPlay = true;
			COMBO_COUNT++;
			// The score grows with the square of the tiles cleared: two give 2 * 2 * 5 = 20
			// points, three give 45 and four give 80.
			gameScores += clear_count * clear_count * POP_COUNT;
			updateGameScores();
		}
		// 判断是否有变化
		if (fl_up == 1 || fl_down == 1 || fl_left == 1 || fl_right == 1) {
			playClickSound();
			playEffect(R.raw.match);
		} else {
			// 播放错误音效
			playEffect(R.raw.wrong);
			// 显式选中的无效区域提示
			showWrongTile(row, col);
			// A miss costs time instead of points. The bar catches up on the next gameLoop tick.
			gameTime -= NO_MATCH_LOST_TIME;
		}

		return flPlay;
	}

	// 显式消除提示
	private void drawDot(int row, int col, int tag) {
		Dot dot = new Dot(Texture2D.makePNG(R.drawable.img_dot));
		dot.setPosition(col * TILEWIDTH + TILEWIDTH / 2 + OFFX, row
				* TILEHEIGHT + TILEHEIGHT / 2 + OFFY);

		dot.setTag(tag);
		dot.autoRelease(true);
		addChild(dot);
	}

	public void removeDots() {
		removeChildByTag(this, kTagLine);
	}

	// 显式选中的无效区域提示
	private void showWrongTile(int row, int col) {
		Sprite wrong = Sprite.make(R.drawable.img_wrong);
		wrong.setPosition(col * TILEWIDTH + TILEWIDTH / 2 + OFFX, row
				* TILEHEIGHT + TILEHEIGHT / 2 + OFFY);
		wrong.setTag(kTagWrong);
		wrong.autoRelease(true);
		addChild(wrong);
	}

	/**
	 * 消牌后事件处理
	 */
	public void clearPops() {
		// A running total of cleared tiles kept in preferences across games, increased by one per
		// call.
		int total_clear = settings.getInt(Config.PREF_TOTAL_CLEAR, 0);
		total_clear++;
		settings.edit().putInt(Config.PREF_TOTAL_CLEAR, total_clear).commit();
		updateGame();
	}

	// 消牌效果层
	private void showPopClear(int i, int row, int col) {
		// Uses the same atlas frame as the tile being cleared, so the effect shows that tile's
		// picture in its cell.
		PopClear pop = new PopClear(texPop);
		pop.setTextureRect(WYRect
				.make(PWIDTH * i, 0, PWIDTH, PHEIGHT));
		pop.setPosition(col * TILEWIDTH + TILEWIDTH / 2 + OFFX, row
				* TILEHEIGHT + TILEHEIGHT / 2 + OFFY);
		pop.setTag(kTagPopClear);
		pop.autoRelease(true);
		pop.setDither(true);
		addChild(pop);
	}

	/**
	 * 删除准备屏幕
	 */
	public void removeReadyScreen() {
		removeChildByTag(this, kTagReady);
	}

	/**
	 * 播放音效
	 * 
	 * @param resId 音效资源ID
	 */
	private void playEffect(int resId) {
		// The preference is read on every call, so a change made with the sound toggle takes
		// effect at once.
		boolean soundFlag = settings.getBoolean(Config.PREF_SOUND, true);
		if (soundFlag) {
			AudioManager.playEffect(resId);
		}
	}

	/**
	 * 播放菜单点击音效
	 */
	private void playClickSound() {
		boolean soundFlag = settings.getBoolean(Config.PREF_SOUND, true);
		if (soundFlag) {
			AudioManager.playEffect(R.raw.click);
		}
	}

	public String getText(int resId) {
		return Director.getInstance().getContext().getText(resId).toString();
	}

	/**
	 * 启动比赛模式
	 * 
	 * @param request
	 *            请求参数
	 */
	public void playChallenge(ChallengeRequest request) {
		mCtuId = request.getCtuId();
		mCompetitorScore = request.getScore();
		mChallenging = true;
	}
}
