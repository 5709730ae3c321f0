/*
 * Shows a full-screen translucent dialog with one text field so that native game code can collect
 * typed text. The constructor stores the requested mode, flag, return key and length limit.
 * onCreate builds the editor, maps those integer codes to Android input types and IME options, and
 * schedules openImm, which focuses the field, shows the keyboard and loads the starting text from
 * native getOpentionText. A keyboard action, a touch-down the dialog receives, or the back key
 * each pass the current text to setEditTextResult. That method queues the native result and hide
 * calls on the game view, then hides the keyboard and dismisses the dialog, while
 * closeKeyboardClient closes it without sending any text.
 */
package shell.nebula;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brimemex.xxajh.R;

import shell.GameContext;

/**
 * EditBox implementation that uses an Android EditText inside a dialog.
 */
public class GameEditBoxAndImm extends Dialog{
	private final String mTitle;
	private final String mMessage;

	/**
	 * Integer codes from the caller, decoded in onCreate by switches over the k* constants below;
	 * a code that matches no case leaves the related bits unset.
	 */
	private final int mInputMode;
	private final int mInputFlag;
	private final int mReturnType;
	/**
	 * Maximum character count; zero or a negative value installs no LengthFilter.
	 */
	private final int mMaxLength;
	private EditText mInputEditText;
	/**
	 * Input-class bits and flag bits built in onCreate and OR'd into the EditText's input type.
	 */
	private int mInputModeContraints;
	private int mInputFlagConstraints;
	private boolean mIsMultiline;

	/**
	 * Mode codes 0 to 6; each case of onCreate's first switch maps one of them to an InputType
	 * class and variation.
	 */
	private final int kEditBoxInputModeAny = 0;
	private final int kEditBoxInputModeEmailAddr = 1;
	private final int kEditBoxInputModeNumeric = 2;
	private final int kEditBoxInputModePhoneNumber = 3;
	private final int kEditBoxInputModeUrl = 4;
	private final int kEditBoxInputModeDecimal = 5;
	private final int kEditBoxInputModeSingleLine = 6;

	/**
	 * Flag codes 0 to 4 for the second switch in onCreate.
	 */
	private final int kEditBoxInputFlagPassword = 0;
	private final int kEditBoxInputFlagSensitive = 1;
	private final int kEditBoxInputFlagInitialCapsWord = 2;
	private final int kEditBoxInputFlagInitialCapsSentence = 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
    
	/**
	 * Return-key codes 0 to 4; code 0 and any unknown code both give IME_ACTION_NONE.
	 */
	private final int kKeyboardReturnTypeDefault = 0;
	private final int kKeyboardReturnTypeDone = 1;
	private final int kKeyboardReturnTypeSend = 2;
	private final int kKeyboardReturnTypeSearch = 3;
	private final int kKeyboardReturnTypeGo = 4;
	/**
	 * Text of the last submit made through the keyboard action; submits from a touch or the back
	 * key do not update it.
	 */
	public static String LastText="";	
	public GameEditBoxAndImm(Context context,String title,String message,int inputMode,int inputFlag,int returnType,int maxLength) {
		// Fullscreen translucent theme without a title bar, so the game stays visible behind the
		// dialog.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mTitle = title;
		mMessage = message;
		mInputMode = inputMode;
		mInputFlag = inputFlag;
		mReturnType = returnType;
		mMaxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ARGB 0x80000000 is black at about half opacity, which dims the game behind the editor.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);


		// On Lollipop and later the editor comes from a layout resource. The parent of the
		// activity content is passed only to give the inflated view layout params, because
		// attachToRoot is false, and the EditText is looked up by id after setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			ViewGroup rootView = (ViewGroup) GameContext.CONTEXT.findViewById(android.R.id.content).getParent();
			LayoutInflater inflater = (LayoutInflater) GameContext.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.layout_game_edit_text,rootView,false);
			layout.addView(v);
			setContentView(layout);
			mInputEditText=(EditText)findViewById(R.id.light_edit_text);
		}
		else
		{
			mInputEditText = new EditText(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 10 dips are converted through the display density, for example to 20 px at density
			// 2.0.
			params.leftMargin = params.rightMargin = convertDipsToPixels(10);
			layout.addView(mInputEditText, params);
			setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mInputEditText.setText(mMessage);

		int imeOptions = mInputEditText.getImeOptions();
		// Stops the keyboard from switching to its full-screen extract editor, so the field itself
		// stays in view while the user types.
		imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		mInputEditText.setImeOptions(imeOptions);
		
		// Re-read so that the return-key action below is OR'd onto the no-extract flag instead of
		// replacing it.
		imeOptions = mInputEditText.getImeOptions();

		// Maps the mode code to input-type bits; for example, mode 2 gives a signed number class
		// and mode 5 adds the decimal flag to it.
		switch (mInputMode){
		case kEditBoxInputModeAny:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            break;
		case kEditBoxInputModeEmailAddr:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case kEditBoxInputModeNumeric:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModePhoneNumber:
			mInputModeContraints = InputType.TYPE_CLASS_PHONE;
			break;
		case kEditBoxInputModeUrl:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            break;
		case kEditBoxInputModeDecimal:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;
		case kEditBoxInputModeSingleLine:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT;
            break;
		default:break;
		}
		if (mIsMultiline) {
			mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		// Applies the mode bits while mInputFlagConstraints still holds its earlier value; the
		// call after the next switch applies both sets of bits.
		mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

		// Flag 0 (password) adds TYPE_CLASS_TEXT to the mode bits, or for a numeric mode the number
		// password variation. An unknown flag leaves the bits at 0.
		switch (mInputFlag){
		case kEditBoxInputFlagPassword:
			// Only the class part of the mode bits is tested, so mode 5 with flag 0 ends as
			// NUMBER, DECIMAL and SIGNED plus the number password variation.
			if ((mInputModeContraints & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER)
				mInputFlagConstraints = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			else
				mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case kEditBoxInputFlagSensitive:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case kEditBoxInputFlagInitialCapsWord:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            break;
		case kEditBoxInputFlagInitialCapsSentence:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            break;
		case kEditBoxInputFlagInitialCapsAllCharacters:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;
		default:break;
		}
		// Final input type; for example, mode 1 with flag 2 gives the text class with the email
		// variation plus word capitalisation.
		mInputEditText.setInputType(mInputFlagConstraints | mInputModeContraints);

		// set return type
		switch (mReturnType){
		// Both the default code and unknown codes request no dedicated action key.
		case kKeyboardReturnTypeDefault:
			imeOptions |= EditorInfo.IME_ACTION_NONE;
			mInputEditText.setImeOptions(imeOptions);
            break;
		case kKeyboardReturnTypeDone:
			imeOptions |= EditorInfo.IME_ACTION_DONE;
			mInputEditText.setImeOptions(imeOptions);
            break;
		case kKeyboardReturnTypeSend:
			imeOptions |= EditorInfo.IME_ACTION_SEND;
			mInputEditText.setImeOptions(imeOptions);
            break;
		case kKeyboardReturnTypeSearch:
			imeOptions |= EditorInfo.IME_ACTION_SEARCH;
			mInputEditText.setImeOptions(imeOptions);
            break;
		case kKeyboardReturnTypeGo:
			imeOptions |= EditorInfo.IME_ACTION_GO;
			mInputEditText.setImeOptions(imeOptions);
            break;
		default:
			imeOptions |= EditorInfo.IME_ACTION_NONE;
			mInputEditText.setImeOptions(imeOptions);
			break;
		}

		// The one-element array replaces any filters already on the field; with mMaxLength 8, a
		// ninth typed character is dropped.
		if (mMaxLength > 0) {
			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(mMaxLength);
			mInputEditText.setFilters(fArray);
		}
		mInputEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Any nonzero action id, such as Done or Send, submits. Id 0 arrives with an Enter
	            // key event and submits only on key-down, so the matching key-up does not submit a
	            // second time.
	            if (actionId != 0 || (actionId == 0 && event != null && 
	            		event.getAction() == KeyEvent.ACTION_DOWN)) {
					LastText = mInputEditText.getText().toString();
					setEditTextResult(LastText);
					return true;
				}
				return false;
			}
		});
		
		// show keyboard when the dialog begins to show
		this.openImm();
	}
	
	
	/**
	 * 自动打开输入法
	 */
	private void openImm()
	{
		// Runs 200 ms later on the thread that created the Handler, so the focus and keyboard
		// requests come after the dialog has begun to show.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mInputEditText.requestFocus();
				mInputEditText.setSelection(mInputEditText.length());

				openKeyboard();
				// The native text replaces the mMessage set in onCreate. selectAll then overrides
				// the caret placed at the end above, so the first keystroke replaces the whole
				// text.
				mInputEditText.setText(getOpentionText());
				mInputEditText.selectAll();
			}					
		}, 200); 
	}
	/**
	 * 设置编辑框输入结果给Client
	 * 并关闭输入法和界面
	 * @param result
	 */
	private void setEditTextResult(final String result){		
		// The native result and hide calls run through the game view's event queue rather than on
		// the UI thread that calls this method.
		GameContext.GAME_VIEW.queueEvent(new Runnable() {
			@Override
			public void run() {						
                setEditTextDialogResult(result);
                setEditTextShow(false);
			}
		});
		// The keyboard is hidden before dismiss, while mInputEditText is still attached and has a
		// window token.
		closeKeyboard();
		dismiss();
	}
	private int convertDipsToPixels(float dips) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float pixels = dips * metrics.density;
		return Math.round(pixels);
	}

	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputEditText, 0);
	}
	
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called for touches that no view in the dialog consumes, such as taps on the dimmed area;
		// the first touch-down submits the current text and closes the dialog.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			setEditTextResult(mInputEditText.getText().toString());
		}
		return mIsMultiline;
	}
  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {       
    	// Back submits the current text instead of cancelling, and false is returned for every
    	// key.
    	if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			setEditTextResult(mInputEditText.getText().toString());
        }
        return false;  
    } 
	//before click return,should close the keyboard and dialog
	public void closeKeyboardClient(){
		// Unlike setEditTextResult, no text is passed to native code; only the hidden state is
		// reported.
		closeKeyboard();
		dismiss();
		GameContext.GAME_VIEW.queueEvent(new Runnable() {
			@Override
			public void run() {
				setEditTextShow(false);
			}
		});
	}
	/**
	 * Native entry points: the initial text for the field, the submitted string, and the editor's
	 * visible state.
	 */
	public static native String getOpentionText();
	public static native void setEditTextDialogResult(String result);
	public static native void setEditTextShow(boolean show);
}
