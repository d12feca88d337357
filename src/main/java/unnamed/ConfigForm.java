/*
 * Walks the user through binding two keys, each pressed once and then again to confirm, by
 * advancing the step counter on every handleKey call and updating the header and status text as it
 * goes. The constructor saves the current Mode and switches to configuring. On the last step it
 * stores the pair in Preferences, applies it to DisplayManager, restores the saved mode and shows
 * AppModel again. initUi must run before any key is handled, because it sets step to 1 and creates
 * form; while step is 0, handleKey does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ConfigForm extends MenuScreen {
    private static Localizer strings;
    static {
        strings = Localizer.getInstance();
    }
    
    private TextItem header;
    private TextItem status;
    /**
     * Values run from 0 to 5: 0 means initUi has not run, 1 and 3 wait for a new key, 2 and 4 wait
     * for the same key again, and 5 saves on the next press of any key.
     */
    private byte step; //타이핑 스텝
    
    private int firstKey;
    private int secondKey;
    private InputField form;
    private int savedMode;
    
    public ConfigForm() {
        header = null;
        status = null;
        step = 0;
        // This value is put back into Mode.current in step 5, just before AppModel is shown again.
        savedMode = Mode.current;
      
        Mode.current = Mode.configuring;
               
        header = new TextItem("");
        status = new TextItem("");
        header.setWrapWidth(true, DisplayManager.getInstance().getWidth() - 10);
    }
    public final void initUi() {
        step = 1;
        clear();
        setTitle("Configuration");
        
        //Main
        header.setText(strings.getString(228));
        appendItem(header);
        appendItem(status);
        relayout();
        
        //Form
        TextItem comment = new TextItem(strings.getString(235));
        form = InputField.create(strings.getString(237), 2, -1, 
                (DisplayManager.getInstance().getWidth()<<1)/3, comment);
        
        // The form gets the screen height minus its own measured height in the plain font, minus
        // one plain-font line and 2 more pixels.
        int mh = DisplayManager.getInstance().getScreenHeight() -
                form.measure(Theme.plainFont) - Metrics.lineHeight(Theme.plainFont) -2;
        form.setHeight(mh);
        appendItem(form);
    }
    
    //키 처리 루틴
    private static boolean isOtherKey(int k) {
        int code = DisplayManager.getInstance().getGameAction(k);
        // Returns true only when the key maps to none of the four directions or FIRE. Navigation
        // keys therefore cannot be bound, and pressing one shows message 234 instead.
        return (code != Canvas.UP && code != Canvas.DOWN && code != Canvas.LEFT && code != Canvas.RIGHT && code != Canvas.FIRE);
    }
    
    public final boolean handleKey(int k) {
        switch (step) {
            //Key1 등록
            case 1:
            {
                //의미 없는 키 입력 거르기
                if (isOtherKey(k)) {
                    firstKey = k;
                    header.setText(strings.getString(230));
                    status.setText(" ");
                    step = 2;
                } else {
                    status.setText(strings.getString(234));
                }
                //레이아웃 다시짜기
                relayout();
                break;
            }
            //Key1 확인
            case 2:
            {
                //Key1과 다시 입력한 키 비교
                if (firstKey == k) {
                    step = 3;
                    header.setText(strings.getString(229));
                    status.setText("");
                    
                    TextItem message = new TextItem(strings.getString(236));
                    message.font = Theme.smallFont;
                    message.setDirty(true);
                    
                    // Once the first key is confirmed, the form switches to type 1 with a
                    // small-font comment and is pinned to the bottom: its top becomes maxHeight
                    // minus its height.
                    form.setType(1);
                    form.setComment(message);
                    form.setTop(maxHeight - form.getHeight());
                                        
                    relayout();
                } else {
                    status.setText(strings.getString(233));
                    header.setText(strings.getString(228));
                    relayout();
                    // A mismatch sends the user back to step 1, so the first key has to be chosen
                    // again from scratch.
                    step = 1;
                }
                //레이아웃 다시짜기
                relayout();
                break;
            }
            //Key2 등록
            case 3:
            {
                //의미 없는 키 입력 거르기
                if (isOtherKey(k)) {
                    secondKey = k;
                    header.setText(strings.getString(231));
                    status.setText(" ");
                    step = 4;
                } else {
                    status.setText(strings.getString(234));
                }
                //레이아웃 다시짜기
                relayout();
                break;
            }
            //Key2 확인
            case 4:
            {
                //Key2와 다시 입력한 키 비교
                if (secondKey == k) {
                    step = 5;
                    header.setText(strings.getString(232));
                    status.setText(" ");
                    // The form is dropped after both keys are confirmed. The next key press of any
                    // kind, which is not filtered, saves the pair.
                    removeItem(form);
                } else {
                    // A mismatch here returns only to step 3; the confirmed first key is kept.
                    step = 3;
                    header.setText(strings.getString(229));
                    status.setText(strings.getString(233));
                    relayout();
                }
                //레이아웃 다시짜기
                relayout();
                break;
            }
            //등록
            case 5:
            {
                //저장
                final String s = "" + firstKey + "," + secondKey;
                Preferences.getInstance().put(Preferences.KEY_CONFIG, s);
                Preferences.getInstance().save();
                //DisplayManager에 적용
                DisplayManager.setKeys(firstKey, secondKey);
                //창 닫기
                Mode.current = savedMode;
                DisplayManager.getInstance().show(AppModel.getInstance());
                DisplayManager.getInstance().close(this);
                break;
            }
        }
        // Returns false in every step.
        return false;
    }

}
