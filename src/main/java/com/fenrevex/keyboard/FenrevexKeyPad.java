/*
 * Shows a numeric password keypad in a Dialog and hands the result back through
 * FenrevexKeyPadListener. Almost every method forwards its arguments and a trailing integer to
 * JniLib1504691722, together with this in instance methods: cV from void methods, cZ from boolean
 * ones, and cL from those that return an object, whose result is cast. The Java side holds the
 * state those calls work on. This includes the digit buttons, the typed text in digitnum and the
 * length limits. It also includes process-wide statics such as randomNo, dId, timeStamp,
 * environment and bankID. The static access$ methods read and write these fields from outside an
 * instance. randomizeInPlace is the one method with real logic in Java.
 */
package com.fenrevex.keyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bangcle.andJni.JniLib1504691722;

import java.security.SecureRandom;

public class FenrevexKeyPad {
	/**
	 * inputState starts at INPUT_STATE_NORMAL (0), and the other two states use the unrelated
	 * codes 8009 and 9009, so test states by equality, not by range.
	 */
	public static final int INPUT_STATE_NORMAL = 0;// 正常输入
	public static final int INPUT_STATE_NEWPSW = 8009;// 输入新密码
	public static final int INPUT_STATE_CONFIRM = 9009;// 确认新密码

	private static FenrevexKeyPad instance;
	FenrevexKeyPadListener keyPadListener;
	/**
	 * 监听时间
	 */
	public long showTime;

	private Toast toastDigitNumKeyPad = null;

	private boolean hasScroll = false;
	private Dialog mDialog;
	private boolean isHideCover = false;
	/**
	 * Starts false, and access$27 is its setter.
	 */
	private boolean getRandomNoSuccess;
	private boolean getNewRandomNo;
	private boolean isRandomType = false;
	private View keypadView;

	private Window mContainer;// 键盘的上层容器
	/**
	 * Must be non-null before randomizeInPlace reads its length. An empty array gives an empty
	 * shuffle.
	 */
	private int[] intRandom;
	/**
	 * These three are static, so one value is shared by every FenrevexKeyPad in the process. They
	 * are written through access$24, access$26 and access$25, and each write replaces the value
	 * for all instances.
	 */
	private static String randomNo = "";
	private static String dId = "";
	private static String timeStamp = "";
	public static String domainName = "";

	private AlertDialog.Builder mBuilder;
	private TextView tvContentPassWord;

	private LinearLayout layoutNull;
	private View view_interval;

	/**
	 * environment starts at 0, which matches none of PRD, SIT, IT, ST or UAT until it is assigned.
	 */
	public static final int PRD = 2016;
	public static final int SIT = 2004;
	public static final int IT = 2001;
	public static final int ST = 2002;
	public static final int UAT = 2003;

	public static int environment;

	// 数字密码键盘对象
	private Button digitkeypad_0,
			digitkeypad_1,
			digitkeypad_2,
			digitkeypad_3,
			digitkeypad_4,
			digitkeypad_5,
			digitkeypad_6,
			digitkeypad_7,
			digitkeypad_8,
			digitkeypad_9;
	private Button digitkeypad_c, digitkeypad_done,digitkeypad_finish;

	/**
	 * Starts empty. getDigitnum and access$3 read it, and access$4 writes it directly, while
	 * setDigitnum goes through JniLib1504691722.cV instead.
	 */
	private String digitnum = "";

	private int keyPadHeight;

	/**
	 * setLength replaces this default of 6 with no range check, so zero or negative values are
	 * stored as given.
	 */
	private int length = 6; // 输入内容的长度

	public static final int BANK_QDJNCZ = 602;
	public static final int BANK_HNLSCZ = 603;
	public static final int BANK_DYLS = 613;
	public static final int BANK_JNRSCZ = 615;

	public static final int BANK_TJWQCZ = 103;
	public static final int BANK_WTLSCZ = 203;
	public static final int BANK_ZQQLCZ = 166;

	public static final int BANK_LAISHANAG = 803;
	public static final int BANK_WEIFANG = 802;
	public static final int BANK_JINING = 815;
	public static final int BANK_RIZHAO = 810;
	public static final int BANK_TAIAN = 811;
	public static final int BANK_QILU = 866;
	public static final int BANK_LINSHANG = 818;

	public static final int BANK_ZAOZHUANG = 808;
	public static final int BANK_NBDH = 831;
	public static final int BANK_WEIHAI = 817;

	public static final int BANK_YANTAI = 816;
	public static final int BANK_DEZHOU = 809;

	public static final int BANK_DONGYING = 812;
	public static final int BANK_CHANGAN = 806;
	public static final int BANK_QISHANG = 801;

	/**
	 * bankID also starts at 0, which is outside every BANK_ code. bankId is a separate String
	 * field.
	 */
	public static int bankID;
	public static String bankId;

	public static boolean isManufacture = false;
	/**
	 * show and getRandomNo each take a parameter named isPayChannel, which hides this static field
	 * inside those methods.
	 */
	public static boolean isPayChannel;

	/**
	 * setInputMaxLength overwrites this default of 100 without any check. access$18 reads it.
	 */
	private int max_Length = 100;

	/**
	 * Starts empty, and only access$2 exposes it outside the class.
	 */
	private String pkgName = "";
	private String firstInput = "";

	private int inputState = INPUT_STATE_NORMAL;

	// 获取单例
	public static FenrevexKeyPad getInstance() {
		// Returns what cL yields, cast to FenrevexKeyPad. A null passes through the cast, and any
		// other type throws ClassCastException. The static instance field is not read here.
		return (FenrevexKeyPad) JniLib1504691722.cL(new Object[]{303});
	}

	/**
	 * Starts null. FenrevexKeyPad$8.run reads it when the random-number request starts.
	 */
	Activity mAct = null;

	/**
	 * 键盘是否正在显示
	 * 
	 * @return
	 */
	public boolean isShowing() {
        return JniLib1504691722.cZ(new Object[]{this, 299});
	};

	/**
	 * 返回键盘
	 * 
	 * @return
	 */
	private View getKeyBoardView() {
		// Same as returning keypadView directly: the result is null until the view has been
		// stored.
		if (keypadView != null) {
			return keypadView;
		} else {
			return null;
		}
	}

	/**
	 * 初始化键盘
	 */
	public void initKeypad(Activity act, int length, String randomNo, int max_Length, boolean isRandomType) {
        // The parameters length, randomNo and max_Length hide the fields of the same names inside
        // this method. All arguments are forwarded unchanged.
        JniLib1504691722.cV(new Object[]{this, act, length, randomNo, max_Length, isRandomType, 298});
	}

	/**
	 * 初始化数字安全键盘
	 */
	private void initPlace() {
		JniLib1504691722.cV(new Object[]{this, 306});
	}

	/**
	 * 数字型键盘键输入
	 * 
	 * @param digit
	 */
	private void input(int digit) {
		JniLib1504691722.cV(new Object[]{this, digit, 307});
	}

	/**
	 * 获取随机数
	 * 
	 * @param isPayChannel
	 */
	private void getRandomNo(boolean isPayChannel) {
        JniLib1504691722.cV(new Object[]{this, isPayChannel, 304});
	}

	/**
	 * 键盘全部乱序
	 */
	private void randomizeInPlace() {
		SecureRandom random = new SecureRandom();
		// A null intRandom throws NullPointerException here, before any swap.
		int len = intRandom.length;
		// nextDouble lies in [0, 1). For len 10 and i 3, the product lies in [0, 7), so pos is
		// between 3 and 9 and never reaches len. Each slot is fixed once, so the result is a
		// reordering of the same values.
		for (int i = 0; i < len; i++) {
			// 在 [i, len - 1] 中选取交换位置
			int pos = (int) (random.nextDouble() * (len - i)) + i;
			int temp = intRandom[i];
			intRandom[i] = intRandom[pos];
			intRandom[pos] = temp;
		}
		// Called after the loop, so fullContorl always sees the finished order, even for an empty
		// array.
		fullContorl();
	}

	/**
	 * 键盘乱排序，排序完成加载至显示
	 */
	private void fullContorl() {
		JniLib1504691722.cV(new Object[]{this, 302});
	}

	/**
	 * 单击逻辑
	 */
	private View.OnTouchListener clickfinish = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            // Here this is the anonymous listener, not the FenrevexKeyPad, so the listener is passed
            // first. Returning true consumes the touch.
            return JniLib1504691722.cZ(new Object[]{this, v, event, 287});
		}
	};

	/**
	 * 单击逻辑
	 */
	private View.OnTouchListener click = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            return JniLib1504691722.cZ(new Object[]{this, v, event, 290});
		}
	};

	/**
	 * 设置完成键点击监听
	 * 
	 * @param listener
	 */
	private void setDoneClick(View.OnClickListener listener) {
        JniLib1504691722.cV(new Object[]{this, listener, 309});
	}

	private void setDoneTouchClick(View.OnTouchListener listener) {
        JniLib1504691722.cV(new Object[]{this, listener, 311});
	}

	private void setLayoutNullTouch(View.OnTouchListener listener) {
        JniLib1504691722.cV(new Object[]{this, listener, 313});
	}

	/**
	 * 改变标签显示文字
	 * 
	 * @param doneText
	 */
	private void setDoneText(String doneText) {
        JniLib1504691722.cV(new Object[]{this, doneText, 310});
	}

	/**
	 * 输入框长度
	 * 
	 * @param length
	 */
	private void setLength(int length) {
		// Stores the value as given, with no check.
		this.length = length;
	}

	/**
	 * 输入最大内容长度
	 * 
	 * @param max_Length
	 */
	private void setInputMaxLength(int max_Length) {
		this.max_Length = max_Length;
	}

	/**
	 * 设置输入框显示内容为密码
	 */
	private void setEditTextIsPwd() {
        JniLib1504691722.cV(new Object[]{this, 312});
	}

	/**
	 * 清空界面
	 */
	private void clearContent() {
        JniLib1504691722.cV(new Object[]{this, 301});
	}

	/**
	 * 获取内容
	 * 
	 * @return
	 */
	private String getDigitnum() {
        return digitnum;
	}

	/**
	 * 设置内容
	 * 
	 * @param digitnum
	 */
	private void setDigitnum(String digitnum) {
        JniLib1504691722.cV(new Object[]{this, digitnum, 308});
	}

	/**
	 * 显示键盘
	 * 
	 * @return
	 */
	public Dialog show(int length, boolean isPayChannel, FenrevexKeyPadListener keyPadListener) {
        // The result is cast to Dialog, so null passes through and any other type throws
        // ClassCastException.
        return (Dialog) JniLib1504691722.cL(new Object[]{this, length, isPayChannel, keyPadListener, 300});
	}

	/**
	 * 容器关闭
	 */
	public void dismiss() {
        JniLib1504691722.cV(new Object[]{this, 297});
	}

	/**
	 * 键盘内容初始化，绑定监听，加载等
	 * 
	 * @return
	 */
	private View init() {
        return (View) JniLib1504691722.cL(new Object[]{this, 305});
	}

	/**
	 * A non-static inner class, so each instance belongs to the keypad that created it. Like the
	 * anonymous listeners, it passes itself, not the keypad, as the first element.
	 */
	private class DigitPasswordKeypadOnClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            return JniLib1504691722.cZ(new Object[]{this, v, event, 296});
		}
	}

	/**
	 * 删除键监听
	 */
	private View.OnTouchListener clickDelete = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            return JniLib1504691722.cZ(new Object[]{this, v, event, 289});
		}
	};

	/**
	 * 空白监听
	 */
	private View.OnTouchListener touchNull = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            return JniLib1504691722.cZ(new Object[]{this, v, event, 286});
		}

	};

	/**
	 * 数据回传给应用的接口
	 */
	public interface FenrevexKeyPadListener {

		void dismiss(int style, String value, boolean sure, String randomNo, String dId);

		void hadInput(int length);
	}

	/**
	 * 完成键监听
	 */
	private View.OnTouchListener clickDone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            return JniLib1504691722.cZ(new Object[]{this, v, event, 288});
		}
	};

	/**
	 * 设置输入框为密码类型
	 */
	private void setType() {
        JniLib1504691722.cV(new Object[]{this, 314});
	}

	// 以下访问方法由原生代码按名称调用
	static String access$3(FenrevexKeyPad pad) {
		return pad.digitnum;
	}

	/**
	 * Assigns the field directly, skipping the cV call that setDigitnum makes.
	 */
	static void access$4(FenrevexKeyPad pad, String digitnum) {
		pad.digitnum = digitnum;
	}

	static Button access$7(FenrevexKeyPad pad) {
		return pad.digitkeypad_1;
	}

	static Button access$9(FenrevexKeyPad pad) {
		return pad.digitkeypad_2;
	}

	static Button access$10(FenrevexKeyPad pad) {
		return pad.digitkeypad_3;
	}

	static Button access$11(FenrevexKeyPad pad) {
		return pad.digitkeypad_4;
	}

	static Button access$12(FenrevexKeyPad pad) {
		return pad.digitkeypad_5;
	}

	static Button access$13(FenrevexKeyPad pad) {
		return pad.digitkeypad_6;
	}

	static Button access$14(FenrevexKeyPad pad) {
		return pad.digitkeypad_7;
	}

	static Button access$15(FenrevexKeyPad pad) {
		return pad.digitkeypad_8;
	}

	static Button access$16(FenrevexKeyPad pad) {
		return pad.digitkeypad_9;
	}

	static Button access$17(FenrevexKeyPad pad) {
		return pad.digitkeypad_0;
	}

	static Button access$1(FenrevexKeyPad pad) {
		return pad.digitkeypad_done;
	}

	static Button access$5(FenrevexKeyPad pad) {
		return pad.digitkeypad_c;
	}

	static Button access$0(FenrevexKeyPad pad) {
		return pad.digitkeypad_finish;
	}

	static TextView access$6(FenrevexKeyPad pad) {
		return pad.tvContentPassWord;
	}

	/**
	 * keyPadHeight has no other Java accessor in this class, so this pair and access$20 are its
	 * only readers and writers outside the calls into JniLib1504691722.
	 */
	static void access$19(FenrevexKeyPad pad, int keyPadHeight) {
		pad.keyPadHeight = keyPadHeight;
	}

	static int access$20(FenrevexKeyPad pad) {
		return pad.keyPadHeight;
	}

	static boolean access$21(FenrevexKeyPad pad) {
		return pad.hasScroll;
	}

	/**
	 * Pairs with access$21 to read and update hasScroll, which starts false.
	 */
	static void access$22(FenrevexKeyPad pad, boolean hasScroll) {
		pad.hasScroll = hasScroll;
	}

	static int access$18(FenrevexKeyPad pad) {
		return pad.max_Length;
	}

	static String access$2(FenrevexKeyPad pad) {
		return pad.pkgName;
	}

	/**
	 * Static setter. No instance is needed, and the new value is seen by every instance.
	 */
	static void access$24(String randomNo) {
		FenrevexKeyPad.randomNo = randomNo;
	}

	static void access$26(String dId) {
		FenrevexKeyPad.dId = dId;
	}

	static void access$25(String timeStamp) {
		FenrevexKeyPad.timeStamp = timeStamp;
	}

	static void access$27(FenrevexKeyPad pad, boolean getRandomNoSuccess) {
		pad.getRandomNoSuccess = getRandomNoSuccess;
	}

	/**
	 * The route into the private input method from outside this class, with the digit passed
	 * unchanged.
	 */
	static void access$8(FenrevexKeyPad pad, int digit) {
		pad.input(digit);
	}
}
