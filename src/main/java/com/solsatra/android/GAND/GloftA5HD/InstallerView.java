/*
 * Draws the installer's screens on a custom View and turns touches into dialog actions, both
 * driven by the installer activity's mState. The activity loads sprites in steps through loadMenu,
 * calls updateMenu to hit-test the buttons of the current dialog, and calls repaint, which posts
 * to a Handler so invalidate and then onDraw run on that handler's thread. onDraw picks a layout
 * per state and, through drawBackGround, paints the panel, message box and buttons, choosing each
 * button's frame from the highlight flags that updateMenu sets. Screen size lives in static fields
 * filled by onSizeChanged, and every position is derived from it.
 */
package com.solsatra.android.GAND.GloftA5HD;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solsatra.android.GAND.GloftA5HD.Billing.GLDebug;

import java.util.Vector;

public class InstallerView extends View {

    private Paint mPaint;
    public GameInstaller mContext;
    /**
     * Each sprite stays null until it is loaded. loadMenu or drawBackGround load the menu and font
     * sprites, and loadSolsatraLogo loads the logo. freeResources releases all three.
     */
    private ASprite_A5 m_font_menu;
    private ASprite_A5 m_solsatra_logo;
    private ASprite_A5 m_interface_menu;
    /**
     * Widest fill the loading bar has reached, in pixels. drawLoadingBar never draws less than
     * this, so the bar does not move backwards. Only the constructor and drawLoadingBar write it,
     * so the level is kept for the life of the view.
     */
    int m_PrevFillLevel;
    /**
     * Static, so every instance shares the last size passed to onSizeChanged. Both are 0 before
     * the first layout, which would put every element at or near the origin.
     */
    public static int mWidth, mHeight;
    /**
     * Set by updateMenu when a touch is over a button, and read by drawBackGround to paint frame 9
     * instead of frame 8 for that button. A flag stays set until updateMenu reaches a branch that
     * clears it.
     */
    public boolean isYesButtonHighlighted = false;
    public boolean isNoButtonHighlighted = false;
    public boolean isCancelButtonHighlighted = false;
    /**
     * Reused buffer for GetFrameRect in drawLoadingBar, which reads entries 2 and 3 as the frame's
     * width and height.
     */
    int[] rect = new int[4];

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the view. Every message, whatever it holds, only triggers invalidate.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    Vector<String> mLog = new Vector<>();
    String mTask = new String();
    int mMaxStep;
    int mStep;

    /**
     * Keeps the installer activity in mContext, which the other methods read for state, strings
     * and sounds. setFocusable lets the view take focus.
     */
    public InstallerView(GameInstaller context) {
        super(context);
        mContext = context;
        setFocusable(true);
        // Configure the Paint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(5);
        mPaint.setTypeface(Typeface.SERIF);
        m_PrevFillLevel = 0;
    }

    /**
     * Builds the logo sprite from its raw resource. onDraw paints the logo only after this has
     * run.
     */
    public void loadSolsatraLogo() {
        m_solsatra_logo = new ASprite_A5(this);
        m_solsatra_logo.Load(R.raw.solsatra_logo);
    }

    @SuppressWarnings("static-access")
    public boolean loadMenu(int index) {
        switch (index) {
            case 0:
                m_interface_menu = new ASprite_A5(this);
                m_interface_menu.Load(R.raw.interface_menu);
                return false;
            case 1:
                m_font_menu = new ASprite_A5(this);
                m_font_menu.Load(R.raw.font_menu);
                return false;
            case 2:
                // Sets up the player, then raises loadFromPack only around the two loadSound calls
                // and the loadSoundBig call. The flag is cleared afterwards, so later loads run
                // with it false.
                GLMediaPlayer.init(3, 1);
                GLMediaPlayer.loadFromPack = true;
                GLMediaPlayer.loadSound(1, 0, mContext);
                GLMediaPlayer.loadSound(2, 0, mContext);
                GLMediaPlayer.loadSoundBig(0, mContext);
                GLMediaPlayer.loadFromPack = false;
                return false;
            case 100:
                return true;
            default:
                return false;
        }
    }

    /**
     * Hit-tests the buttons of the dialog for the current mState. It returns ACTION_YES, ACTION_NO
     * or ACTION_CANCEL once a touch over a button is released, and NO_ACTION otherwise. A touch
     * that is over a button but not yet released only sets that button's highlight flag. The
     * branches mirror drawBackGround's layouts and use m_interface_menu's frame 8 as the button
     * size, so that sprite must be loaded before this runs.
     */
    public int updateMenu() {
        // Both the hit size and the offsets use frame 8, the unhighlighted button that
        // drawBackGround paints.
        int width = m_interface_menu.GetFrameWidth(8);
        int height = m_interface_menu.GetFrameHeight(8);

        // One-button dialog at two thirds of the width. The hit box's left edge is half a frame
        // left of the x where the button is drawn. With mWidth 800 and a 120-pixel frame, x =
        // 800/3*2 - 60 - 40 - 60 = 532 - 160 = 372; the integer division happens before the
        // multiply.
        if (mContext.mState == GameInstaller.STATE_PIRACY_ERROR || mContext.mState == GameInstaller.STATE_DEVICE_NOT_SUPPORTED) {
            //Yes
            if (GameInstaller.isTouchOver((((mWidth / 3) * 2) - (m_interface_menu.GetFrameWidth(8) >> 1)) - 40 - (width >> 1), ((mHeight >> 1) + 65) - (height >> 1), width, height)) {
                isYesButtonHighlighted = true;
                if (GameInstaller.isTouchReleased()) {
                    // A confirming button plays sound 2, and No, Cancel and OK buttons play sound
                    // 1. The touch state is cleared before the action is returned.
                    GLMediaPlayer.playSound(2, 0, 1.0f);
                    GameInstaller.cleanTouch();
                    return GameInstaller.ACTION_YES;
                }
            } else {
                // Clears only the Yes and No flags, since drawBackGround reads only the Yes flag
                // in these states.
                isYesButtonHighlighted = false;
                isNoButtonHighlighted = false;
            }

        } else if (mContext.mState == GameInstaller.STATE_WATTING_FOR_WIFI) {
            // Cancel
            if (GameInstaller.isTouchOver((((mWidth / 3) * 2) - (m_interface_menu.GetFrameWidth(8) >> 1)) - 40 - (width >> 1), ((mHeight >> 1) + 65) - (height >> 1), width, height)) {
                // Waiting for Wi-Fi shows only Cancel, in the same spot as the single button
                // above. It is lit through the No flag because drawBackGround reads
                // isNoButtonHighlighted for this button.
                isNoButtonHighlighted = true;
                if (GameInstaller.isTouchReleased()) {
                    GLMediaPlayer.playSound(1, 0, 1.0f);
                    GameInstaller.cleanTouch();
                    return GameInstaller.ACTION_CANCEL;
                }
            } else {
                isYesButtonHighlighted = false;
                isNoButtonHighlighted = false;
                isCancelButtonHighlighted = false;
            }
        } else if (mContext.mState == GameInstaller.STATE_NO_WIFI) {
            //Yes
            if (GameInstaller.isTouchOver((mWidth / 3) - (m_interface_menu.GetFrameWidth(8) >> 1) - (width >> 1), ((mHeight >> 1) + 65) - (height >> 1), width, height)) {
                // Three buttons, left to right: Yes at a third of the width, No at two thirds less
                // 40, and Cancel at mWidth/3*3 less 90. Each hit box is shifted left by a whole
                // frame width (half for the drawing offset, half for the box). With mWidth 800 and
                // a 120-pixel frame, the left edges are 146, 372 and 798 - 60 - 90 - 60 = 588.
                isYesButtonHighlighted = true;
                if (GameInstaller.isTouchReleased()) {
                    GLMediaPlayer.playSound(2, 0, 1.0f);
                    GameInstaller.cleanTouch();
                    GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_YES");
                    return GameInstaller.ACTION_YES;
                }
            } else
                //No
                if (GameInstaller.isTouchOver((((mWidth / 3) * 2) - (m_interface_menu.GetFrameWidth(8) >> 1)) - 40 - (width >> 1), ((mHeight >> 1) + 65) - (height >> 1), width, height)) {
                    // The else chain tests Yes, then No, then Cancel, so at most one flag is set
                    // per call. The button labelled WIFI returns ACTION_YES, and the one labelled
                    // S_3G returns ACTION_NO.
                    isNoButtonHighlighted = true;
                    if (GameInstaller.isTouchReleased()) {
                        GLMediaPlayer.playSound(1, 0, 1.0f);
                        GameInstaller.cleanTouch();
                        GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_NO");
                        return GameInstaller.ACTION_NO;
                    }
                } else
                    //Cancel
                    if (GameInstaller.isTouchOver((((mWidth / 3) * 3) - (m_interface_menu.GetFrameWidth(8) >> 1)) - 90 - (width >> 1), ((mHeight >> 1) + 65) - (height >> 1), width, height)) {
                        isCancelButtonHighlighted = true;
                        if (GameInstaller.isTouchReleased()) {
                            GLMediaPlayer.playSound(1, 0, 1.0f);
                            GameInstaller.cleanTouch();
                            GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_CANCEL");
                            return GameInstaller.ACTION_CANCEL;
                        }
                    } else {
                        // All three flags are cleared only when the touch is over none of the
                        // three buttons.
                        isYesButtonHighlighted = false;
                        isNoButtonHighlighted = false;
                        isCancelButtonHighlighted = false;
                    }
        } else if (mContext.mState == GameInstaller.STATE_ERROR_WIFI_SECURITY) {
            // OK
            if (GameInstaller.isTouchOver((((mWidth / 3) * 2) - (m_interface_menu.GetFrameWidth(8) >> 1)) - 40 - (width >> 1), ((mHeight >> 1) + 65) - (height >> 1), width, height)) {
                // This error shows a single OK button that drawBackGround labels through strID_R.
                // So it uses the No flag and returns ACTION_NO, not ACTION_YES.
                isNoButtonHighlighted = true;
                if (GameInstaller.isTouchReleased()) {
                    GLMediaPlayer.playSound(1, 0, 1.0f);
                    GameInstaller.cleanTouch();
                    GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_NO");
                    return GameInstaller.ACTION_NO;
                }
            } else {
                isNoButtonHighlighted = false;
            }
        } else if (mContext.mState != GameInstaller.STATE_CHECK_PIRACY && mContext.mState != GameInstaller.STATE_PIRACY_ERROR) {
            //Yes
            if (GameInstaller.isTouchOver(((mWidth >> 1) - 30) - (m_interface_menu.GetFrameWidth(8) >> 1) - (width >> 1), ((mHeight >> 1) + 65) - (height >> 1), width, height)) {
                // Every state not caught above, including AIRPLANE_MODE_ENABLE, gets two buttons:
                // Yes 30 pixels left of centre and No 30 pixels right, each half a frame further
                // out. With mWidth 800 and a 120-pixel frame, the hit boxes start at 400-30-60-60
                // = 250 and 400+30+60-60 = 430.
                isYesButtonHighlighted = true;
                if (GameInstaller.isTouchReleased()) {
                    GLMediaPlayer.playSound(2, 0, 1.0f);
                    GameInstaller.cleanTouch();
                    GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_YES");
                    return GameInstaller.ACTION_YES;
                }
            }
            //No
            else if (GameInstaller.isTouchOver(((mWidth >> 1) + 30) + (m_interface_menu.GetFrameWidth(8) >> 1) - (width >> 1), ((mHeight >> 1) + 65) - (height >> 1), width, height)) {
                isNoButtonHighlighted = true;
                if (GameInstaller.isTouchReleased()) {
                    GLMediaPlayer.playSound(1, 0, 1.0f);
                    GameInstaller.cleanTouch();
                    GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_NO");
                    return GameInstaller.ACTION_NO;
                }
                // A touch held over No returns NO_ACTION here directly, while Yes falls through to
                // the final return; both paths give the same result.
                return GameInstaller.NO_ACTION;
            } else {
                isYesButtonHighlighted = false;
                isNoButtonHighlighted = false;
                isCancelButtonHighlighted = false;
                return GameInstaller.NO_ACTION;
            }
        } else {
            //OK
            if (GameInstaller.isTouchOver((mWidth / 3 * 2) - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, ((mHeight >> 1) + 65), width, height)) {
                // Reached only by STATE_CHECK_PIRACY, because the first branch takes
                // STATE_PIRACY_ERROR. This hit box is not shifted by half a frame in either x or
                // y.
                isYesButtonHighlighted = true;
                if (GameInstaller.isTouchReleased()) {
                    GLMediaPlayer.playSound(1, 0, 1.0f);
                    GameInstaller.cleanTouch();
                    GLDebug.debugMessage(GLDebug.LOG_WARN, "updateMenu", "ACTION_YES");
                    return GameInstaller.ACTION_YES;
                }
            }

        }
        return GameInstaller.NO_ACTION;
    }

    @SuppressWarnings("static-access")
    protected void onDraw(Canvas canvas) {
        switch (mContext.mState) {
            case GameInstaller.STATE_LANGUAGE_SELECTION:
            case GameInstaller.STATE_FINALIZE:
            case GameInstaller.STATE_CHECK_ERRORS:
                canvas.drawColor(Color.BLACK);
                break;
            case GameInstaller.STATE_SOLSATRA_LOGO:
                canvas.drawColor(Color.BLACK);
                // The logo is drawn only after loadSolsatraLogo() has run; until then state 3
                // shows plain black.
                if (m_solsatra_logo != null) {
                    m_solsatra_logo.PaintFrame(canvas, 0, mWidth >> 1, mHeight >> 1, 0, 0, 0, mPaint);
                }
                break;
            case GameInstaller.STATE_NO_WIFI:
            case GameInstaller.STATE_DOWNLOAD_FILES_QUESTION:
            case GameInstaller.STATE_ERROR:
            case GameInstaller.STATE_EXIT_QUESTION:
            case GameInstaller.STATE_SOLVE_ERROR:
            case GameInstaller.STATE_NO_DATA_CONNECTION_FOUND:
            case GameInstaller.STATE_CONFIRM_3G:
            case GameInstaller.STATE_CONFIRM_WATTING_FOR_WIFI:
            case GameInstaller.STATE_WATTING_FOR_WIFI:
            case GameInstaller.STATE_ERROR_WIFI_SECURITY:
            case GameInstaller.STATE_AIRPLANE_MODE_ENABLE:
                // The last argument turns the buttons on, so these states use the button layouts
                // that drawBackGround and updateMenu share.
                drawBackGround(canvas, false, true, true);
                // WrapText must run before DrawWrap. The wrap width is three quarters of the
                // screen, which is 600 pixels at mWidth 800.
                m_font_menu.WrapText(mContext.mTitleString, mContext.mTitleString.length(), mWidth - (mWidth >> 2));
                // The title's y is the centre plus 30, less half the message box height (frame 7).
                // With mHeight 480 and a 200-pixel box, that gives 240 + 30 - 100 = 170.
                m_font_menu.DrawWrap(canvas, mContext.mTitleString, mWidth >> 1, (mHeight >> 1)
                        + 30 - (m_interface_menu.GetFrameHeight(7) >> 1), 0, -1, 1, 0, mPaint);
                // Every text draw in this class is followed by this SetSubString(-1, -1) call.
                m_font_menu.SetSubString(-1, -1);
                break;
            case GameInstaller.STATE_DOWNLOAD_FILES:
                // Buttons are off while files download; only the message box and the progress text
                // and bar are drawn.
                drawBackGround(canvas, false, true, false);
                m_font_menu.WrapText(mContext.mTitleString, mContext.mTitleString.length(), mWidth - (mWidth >> 2));
                m_font_menu.DrawWrap(canvas, mContext.mTitleString, mWidth >> 1, (mHeight >> 1)
                        + 30 - (m_interface_menu.GetFrameHeight(7) >> 1), 0, -1, 1, 0, mPaint);
                m_font_menu.SetSubString(-1, -1);

                // stringID stays 0 for any substate other than the three checked, and the string
                // at index 0 is then drawn.
                int stringID = 0;
                if ((mContext.mSubstate == GameInstaller.SUBSTATE_DOWNLOAD_CREATE_CLIENT) || (mContext.mSubstate == GameInstaller.SUBSTATE_CHECK_MASTER_FILE))
                    stringID = mContext.getLangStringIndex(R.string.DOWNLOADING_INITIALIZING);
                else if (mContext.mSubstate == GameInstaller.SUBSTATE_DOWNLOAD_DOWNLOAD_FILE)
                    stringID = mContext.getLangStringIndex(R.string.DOWNLOADING_DOWNLOAD_FILES);

                m_font_menu.DrawString(canvas, GLResLoader.getString(stringID, mContext),
                        mWidth >> 1, mHeight >> 1, 3, mPaint);
                m_font_menu.SetSubString(-1, -1);
                if (mContext.mSubstate == GameInstaller.SUBSTATE_DOWNLOAD_DOWNLOAD_FILE) {
                    // currentDownloadFile is passed less one because drawLoadingBar adds one back.
                    // The bar appears only while the substate is downloading a file.
                    drawLoadingBar(canvas, mContext.currentDownloadFile - 1, mContext.len);
                }
                break;

            case GameInstaller.STATE_SEARCH_WIFI:
            case GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL:
            case GameInstaller.STATE_FIND_WIFI:
                drawBackGround(canvas, false, true, false);
                m_font_menu.WrapText(mContext.mTitleString, mContext.mTitleString.length(), mWidth - (mWidth >> 2));
                m_font_menu.DrawWrap(canvas, mContext.mTitleString, mWidth >> 1, (mHeight >> 1)
                        + 30 - (m_interface_menu.GetFrameHeight(7) >> 1), 0, -1, 1, 0, mPaint);
                m_font_menu.SetSubString(-1, -1);
                break;
            case GameInstaller.STATE_PIRACY_ERROR:
            case GameInstaller.STATE_DEVICE_NOT_SUPPORTED:
                drawBackGround(canvas, false, true, true);
                m_font_menu.WrapText(mContext.mTitleString, mContext.mTitleString.length(), mWidth - (mWidth >> 2));
                m_font_menu.DrawWrap(canvas, mContext.mTitleString, mWidth >> 1, (mHeight >> 1)
                        + 30 - (m_interface_menu.GetFrameHeight(7) >> 1), 0, -1, 1, 0, mPaint);
                m_font_menu.SetSubString(-1, -1);
                break;
        }
    }

    /**
     * Paints frame 0 of the menu sprite at the origin as the backdrop, then optionally the hint
     * box, the message box (frame 7, centred) and the buttons for the current state. It loads the
     * menu and font sprites itself when they are still null, so onDraw can use m_font_menu right
     * after calling it. Each button is frame 8, or frame 9 when its highlight flag is set, with
     * its label drawn at the same point. Labels default to YES, NO and CANCEL and are swapped per
     * state.
     */
    @SuppressWarnings("static-access")
    private void drawBackGround(Canvas canvas, boolean isHint, boolean isMessage, boolean isYesNo) {

        int strID_L = R.string.YES;
        int strID_R = R.string.NO;
        int strID_C = R.string.CANCEL;

        if (m_interface_menu == null) {
            m_interface_menu = new ASprite_A5(this);
            m_interface_menu.Load(R.raw.interface_menu);
        }

        if (m_font_menu == null) {
            m_font_menu = new ASprite_A5(this);
            m_font_menu.Load(R.raw.font_menu);
        }

        m_interface_menu.PaintFrame(canvas, 0, 0, 0, 0, 0, 0, mPaint);

        // Draw Hint
        if (isHint) {
            m_interface_menu.PaintFrame(canvas, 4, mWidth / 5, mHeight / 5, 0, 0, 0, mPaint);
        }
        // Draw message square
        if (isMessage) {
            m_interface_menu.PaintFrame(canvas, 7, mWidth >> 1, mHeight >> 1, 0, 0, 0, mPaint);
        }
        // Draw button square
        if (isYesNo) {
            if (mContext.mState == GameInstaller.STATE_PIRACY_ERROR || mContext.mState == GameInstaller.STATE_DEVICE_NOT_SUPPORTED) {
                strID_L = R.string.OK;

                // Same spot as updateMenu's single button for these states, labelled OK through
                // strID_L.
                m_interface_menu.PaintFrame(canvas, isYesButtonHighlighted ? 9 : 8,
                        (mWidth / 3 * 2) - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, (mHeight >> 1) + 65, 0, 0, 0,
                        mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_L), mContext),
                        (mWidth / 3 * 2) - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, (mHeight >> 1) + 65,
                        3, mPaint);

            } else if (mContext.mState == GameInstaller.STATE_WATTING_FOR_WIFI) {
                // Cancel
                m_interface_menu.PaintFrame(canvas, isNoButtonHighlighted ? 9 : 8,
                        (mWidth / 3 * 2) - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, (mHeight >> 1) + 65, 0, 0, 0,
                        mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_C), mContext), (mWidth / 3 * 2)
                                - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);
            } else if (mContext.mState == GameInstaller.STATE_NO_WIFI) {
                // Wi-Fi and 3G labels replace YES and NO for the first two of the three buttons.
                strID_L = R.string.WIFI;
                strID_R = R.string.S_3G;
                strID_C = R.string.CANCEL;
                // Yes Button
                m_interface_menu.PaintFrame(canvas, isYesButtonHighlighted ? 9 : 8, (mWidth / 3)
                        - (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1) + 65, 0, 0, 0, mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_L), mContext), (mWidth / 3)
                                - (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);
                // No Button
                m_interface_menu.PaintFrame(canvas, isNoButtonHighlighted ? 9 : 8,
                        (mWidth / 3 * 2) - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, (mHeight >> 1) + 65, 0, 0, 0,
                        mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_R), mContext), (mWidth / 3 * 2)
                                - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);
                // Cancel
                m_interface_menu.PaintFrame(canvas, isCancelButtonHighlighted ? 9 : 8,
                        (mWidth / 3 * 3) - (m_interface_menu.GetFrameWidth(8) >> 1) - 90, (mHeight >> 1) + 65, 0, 0, 0,
                        mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_C), mContext), (mWidth / 3 * 3)
                                - (m_interface_menu.GetFrameWidth(8) >> 1) - 90, (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);
            } else if (mContext.mState == GameInstaller.STATE_ERROR_WIFI_SECURITY) {
                strID_R = R.string.OK;
                // OK is drawn in the No slot and lit by the No flag, matching updateMenu, which
                // returns ACTION_NO for it.
                m_interface_menu.PaintFrame(canvas, isNoButtonHighlighted ? 9 : 8,
                        (mWidth / 3 * 2) - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, (mHeight >> 1) + 65, 0, 0, 0,
                        mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_R), mContext), (mWidth / 3 * 2)
                                - (m_interface_menu.GetFrameWidth(8) >> 1) - 40, (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);

            } else if (mContext.mState == GameInstaller.STATE_AIRPLANE_MODE_ENABLE) {
                // Uses the same two positions as the generic layout below, with OK and CANCEL as
                // labels.
                strID_L = R.string.OK;
                strID_R = R.string.CANCEL;
                // Yes Button
                m_interface_menu.PaintFrame(canvas, isYesButtonHighlighted ? 9 : 8,
                        (mWidth >> 1) - 30 - (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1)
                                + 65, 0, 0, 0, mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_L), mContext),
                        (mWidth >> 1) - 30 - (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);
                // No Button
                m_interface_menu.PaintFrame(canvas, isNoButtonHighlighted ? 9 : 8,
                        (mWidth >> 1) + 30 + (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1)
                                + 65, 0, 0, 0, mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_R), mContext),
                        (mWidth >> 1) + 30 + (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1) + 65,
                        3, mPaint);
            } else if (mContext.mState != GameInstaller.STATE_CHECK_PIRACY && mContext.mState != GameInstaller.STATE_PIRACY_ERROR) {
                // Labels depend on both state and status. RETRY/CANCEL appear only for an error or
                // solve-error state with no external storage, and CONTINUE/CANCEL for the 3G
                // confirmation. Any other state keeps YES/NO.
                if ((mContext.mState == GameInstaller.STATE_ERROR || mContext.mState == GameInstaller.STATE_SOLVE_ERROR) && mContext.mStatus == GameInstaller.STATUS_NO_EXTERNAL_STORAGE_FOUND) {
                    strID_L = R.string.RETRY;
                    strID_R = R.string.CANCEL;
                } else if (mContext.mState == GameInstaller.STATE_CONFIRM_3G) {
                    strID_L = R.string.CONTINUE;
                    strID_R = R.string.CANCEL;
                }

                // Yes Button
                m_interface_menu.PaintFrame(canvas, isYesButtonHighlighted ? 9 : 8,
                        (mWidth >> 1) - 30 - (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1)
                                + 65, 0, 0, 0, mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_L), mContext),
                        (mWidth >> 1) - 30 - (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);
                // No Button
                m_interface_menu.PaintFrame(canvas, isNoButtonHighlighted ? 9 : 8,
                        (mWidth >> 1) + 30 + (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1)
                                + 65, 0, 0, 0, mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_R), mContext),
                        (mWidth >> 1) + 30 + (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);

            } else {
                // Reached only with STATE_CHECK_PIRACY, because the first branch handles
                // STATE_PIRACY_ERROR.
                strID_L = R.string.OK;
                // OK Button
                m_interface_menu.PaintFrame(canvas, isYesButtonHighlighted ? 9 : 8,
                        (mWidth >> 1) - 30 - (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1)
                                + 65, 0, 0, 0, mPaint);
                m_font_menu.DrawString(canvas,
                        GLResLoader.getString(mContext.getLangStringIndex(strID_L), mContext),
                        (mWidth >> 1) - 30 - (m_interface_menu.GetFrameWidth(8) >> 1), (mHeight >> 1) + 65,
                        3, mPaint);
                m_font_menu.SetSubString(-1, -1);
            }
        }
    }

    @SuppressWarnings("static-access")
    private void drawLoadingBar(Canvas canvas, int progress, int maxProgress) {
        m_interface_menu.PaintFrame(canvas, 1, mWidth >> 2, mHeight - 70, 0, 0, 0, mPaint);
        m_interface_menu.GetFrameRect(rect, 3, mWidth >> 2, mHeight - 70, 0, 0, 0);
        int width = rect[2];
        int height = rect[3];
        int size = ((progress + 1) * width) / maxProgress;

        // Keeps the largest fill seen, so a smaller progress value redraws the earlier level
        // instead of shrinking the bar.
        if (size > m_PrevFillLevel) {
            m_PrevFillLevel = size;
        } else {
            size = m_PrevFillLevel;
        }
        // Frame 3 slides left by its unfilled part so that its right end sits at the fill edge.
        // With mWidth 800, width 200 and size 100, startX = 200 - 2 - 100 = 98. When size exceeds
        // width, the start is capped at 198 so the frame never moves right of that point.
        int startX = (mWidth >> 2) - 2 - (width - size);
        if (startX > (mWidth >> 2) - 2) {
            startX = (mWidth >> 2) - 2;
        }

        // The clip covers only the filled span from the bar's left edge. Frames 3 and 5 are
        // painted while overrideClip is false, and the flag is set back to true before frame 2 is
        // painted at the bar origin.
        ASprite_A5.setClip(mWidth >> 2, mHeight - 70, size, height);
        ASprite_A5.overrideClip = false;
        m_interface_menu.PaintFrame(canvas, 3, startX, mHeight - 70, 0, 0, 0, mPaint);
        // Frame 5 is placed at the fill edge, which is 198 + 100 = 298 in the example above.
        m_interface_menu.PaintFrame(canvas, 5, (mWidth >> 2) - 2 + size, mHeight - 70, 0, 0, 0, mPaint);
        ASprite_A5.overrideClip = true;
        m_interface_menu.PaintFrame(canvas, 2, (mWidth >> 2) - 2 + 1, mHeight - 70, 0, 0, 0, mPaint);
    }

    /**
     * On gaining focus, clears isPaused and restarts big sound 0 looping, except in the language,
     * error-check, logo and piracy-check states. On losing focus, stops all sounds and sets
     * isPaused.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            mContext.isPaused = false;
            if ((mContext.mState != GameInstaller.STATE_LANGUAGE_SELECTION) && (mContext.mState != GameInstaller.STATE_CHECK_ERRORS)
                    && (mContext.mState != GameInstaller.STATE_SOLSATRA_LOGO) && (mContext.mState != GameInstaller.STATE_CHECK_PIRACY)) {
                GLMediaPlayer.playSoundBig(0, 1f);
                GLMediaPlayer.setLoopBig(0, true);
            }
        } else {
            GLMediaPlayer.stopAllSounds();
            mContext.isPaused = true;
        }
    }

    /**
     * Stores the new size in the static fields that every layout calculation in this class reads.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * Can be called from another thread, because the message is delivered on the handler's Looper
     * thread, where invalidate runs.
     */
    public void repaint() {
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);

    }

    public void addLog(String log) {
        mLog.add(log);
    }

    public void setCurrentTask(String task) {
        mTask = task;
    }

    public void setProgress(int index, int max) {
        mMaxStep = max;
        mStep = index;
    }

    /**
     * Returns true once a touch anywhere in the view is released. The touch state is not cleared
     * here, unlike in updateMenu.
     */
    public boolean downloadSucces() {
        if (GameInstaller.isTouchOver(0, 0, mWidth, mHeight)) {
            if (GameInstaller.isTouchReleased())
                return true;
        }
        return false;
    }
    
    /**
     * After this, mContext and mPaint are null, so onDraw, updateMenu and the other methods that
     * read them must not run on this view again. The sprite fields still hold their references
     * after FreeAll.
     */
    public void freeResources() {
        mContext = null;
        mPaint = null;
        freeASprite(m_solsatra_logo);
        freeASprite(m_interface_menu);
        freeASprite(m_font_menu);        
    }
    
    /**
     * A sprite that was never loaded, and so is still null, is skipped.
     */
    public void freeASprite(ASprite_A5 mASprite) {
        if (mASprite != null)
			mASprite.FreeAll();
    }
}
