/*
 * Answers the superclass's purchase-message callbacks. Layout, colours, fonts, text splitting,
 * flags, sound settings and soft keys are forwarded to MenuHelper, and several string callbacks
 * return the empty string. cO and cP bracket one frame: cO stamps the start time, calls
 * GameCore.onFrameStart and returns the screen graphics, and cP ends the frame, flushes and sleeps
 * out the rest of 70 ms, so each cP should follow its cO. dj passes every offer to the inherited
 * eight-argument a, using the shared mode field.
 */
package unnamed;

import com.x6game.t11.YiChaMessage;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PurchaseMessage extends YiChaMessage {
   /**
    * Start of the current frame in milliseconds, written by cO and read by cP. It stays 0 until cO
    * first runs.
    */
   private long time = 0L;
   /**
    * Returned by aI for any id and passed to every a call in dj. Because it is an int it is copied
    * at each call, so changing it after dj runs leaves the offers already passed with the old
    * value.
    */
   public int mode = 1;

   @Override
   public void a(String leftLabel, String rightLabel, int option, int extra) {
      MenuHelper.sendCommand(leftLabel, rightLabel);
   }

   @Override
   public String[] a(String text, char separator) {
      return MenuHelper.splitText(text, separator);
   }

   @Override
   public String[] a(String text, char separator, int limit) {
      return MenuHelper.splitTextAt(text, separator, limit);
   }

   @Override
   public int aI(int id) {
      return this.mode;
   }

   @Override
   public int aJ(int id) {
      // Ignores the id and always returns 2, the same value that dj passes as the sixth argument
      // of every offer.
      return 2;
   }

   @Override
   public boolean aK(int flag) {
      return MenuHelper.isFlagSet(flag);
   }

   @Override
   public String bQ() {
      return "";
   }

   @Override
   public int bc() {
      return MenuHelper.getZero();
   }

   @Override
   public int bd() {
      return MenuHelper.getBackgroundColor();
   }

   @Override
   public String bj() {
      return "";
   }

   public String getSlogan() {
      return "九天缥缈归2天下无双";
   }

   @Override
   public int cA() {
      return 51;
   }

   @Override
   public int cB() {
      // Read from GameUtil.frameLimit on each call, where PurchaseMessageB returns a fixed 60.
      return GameUtil.frameLimit;
   }

   @Override
   public int cC() {
      return MenuHelper.getTextColor();
   }

   @Override
   public int cD() {
      return MenuHelper.getHighlightColor();
   }

   @Override
   public String[] cF() {
      return null;
   }

   @Override
   public int cL() {
      return MenuHelper.getScreenHeight();
   }

   @Override
   public int cM() {
      return MenuHelper.getScreenWidth();
   }

   @Override
   public Graphics cN() {
      return MenuHelper.getScreenGraphics();
   }

   @Override
   public Graphics cO() {
      // Stamped before GameCore.onFrameStart, so the start-of-frame work counts toward the 70 ms
      // that cP enforces.
      this.time = System.currentTimeMillis();
      GameCore.onFrameStart();
      return this.cN();
   }

   @Override
   public void cP() {
      GameCore.onFrameEnd();
      // The flush happens before the time is read, so it also counts toward the frame's length.
      GameContext.display.flush();
      long now = System.currentTimeMillis();
      // Keep each frame at least 70 ms long.
      if (now - this.time < 70L) {
         // For example, a frame started at 1000 and ending at 1030 sleeps 1000 + 70 - 1030 = 40
         // ms. A frame already 70 ms or longer does not sleep and is not shortened.
         this.sleep(this.time + 70L - now);
      }

   }

   @Override
   public int cQ() {
      return MenuHelper.getFontSize();
   }

   @Override
   public Font cR() {
      return MenuHelper.getFont();
   }

   @Override
   public boolean cS() {
      return MenuHelper.isSoundOn();
   }

   @Override
   public boolean cT() {
      return MenuHelper.isVibrationOn();
   }

   @Override
   public boolean cU() {
      return MenuHelper.isMusicOn();
   }

   @Override
   public boolean cV() {
      return MenuHelper.isDebug();
   }

   @Override
   public int cW() {
      return MenuHelper.getFrameRate();
   }

   @Override
   public int cX() {
      return MenuHelper.getLineSpacing();
   }

   @Override
   public int cY() {
      return MenuHelper.getItemHeight();
   }

   @Override
   public int cZ() {
      return MenuHelper.getPadding();
   }

   @Override
   public int cl() {
      return MenuHelper.getMenuTop();
   }

   @Override
   public int cm() {
      return MenuHelper.getMenuBottom();
   }

   @Override
   public int cn() {
      return MenuHelper.getMenuWidth();
   }

   @Override
   public int co() {
      return MenuHelper.getMenuHeightOffset();
   }

   @Override
   public int cp() {
      return MenuHelper.getMenuLeft();
   }

   @Override
   public boolean cr() {
      return MenuHelper.isPaused();
   }

   @Override
   public void cs() {
      MenuHelper.showMenuFrame();
   }

   @Override
   public String cv() {
      // Fixed name string. PurchaseMessageB returns the same literal.
      return "Save51bmv_SMS_RS";
   }

   @Override
   public String cx() {
      return "";
   }

   @Override
   public String cy() {
      return "";
   }

   @Override
   public String cz() {
      return "";
   }

   @Override
   public int dc() {
      return MenuHelper.getMinimumLevel();
   }

   @Override
   public MIDlet dd() {
      return null;
   }

   @Override
   public String de() {
      return "";
   }

   @Override
   public String df() {
      return "";
   }

   @Override
   public String dg() {
      return "";
   }

   @Override
   public int dh() {
      return 0;
   }

   @Override
   public void di() {
      // vC is inherited, and MenuHelper.drawEmpty ignores it, so this call has no effect.
      MenuHelper.drawEmpty(this.vC);
   }

   @Override
   public void dj() {
      // The first offer pairs three descriptions with three success texts by index, and its last
      // argument packs three lines separated by '|'. Every later offer carries one description and
      // one success text.
      this.a(0, 1, new String[]{"练级经验永久开启双倍,赠送白银1000两。", "练级经验永久开启三倍,赠送白银1000两。", "练级经验永久开启四倍,赠送白银1000两。"}, new String[]{"功能开启成功", "功能开启成功", "功能开启成功"}, 3, 2, this.mode, "当前经验为四倍|已经达到上限|不能重复购买");
      // The silver amount is joined into the text when dj runs, so a later change to
      // GameContext.silverReward does not appear until dj runs again.
      this.a(1, 2, new String[]{"获送白银" + GameContext.silverReward + "两。"}, new String[]{"功能开启成功"}, 0, 2, this.mode, "");
      this.a(5, 3, new String[]{"复活全部队友，赠送白银1000两。"}, new String[]{"功能开启成功"}, 0, 2, this.mode, "");
      this.a(8, 4, new String[]{"角色等级达到上限，打开角色的级别限制，赠送白银1000两。"}, new String[]{"功能开启成功"}, 1, 2, this.mode, "等级限制无法升级");
      this.a(2, 6, new String[]{"永久习得大风木鸢，附送职业切换功能，赠送白银1000两。"}, new String[]{"功能开启成功"}, 1, 2, this.mode, "脚踏实地也很好");
      this.a(11, 7, new String[]{"永久习得妙手空空，赠送白银3000两。"}, new String[]{"功能开启成功"}, 1, 2, this.mode, "");
      this.a(6, 9, new String[]{"开启后续所有剧情,与神乐一起追求梦想？附送1000银。"}, new String[]{"功能开启成功"}, 1, 2, this.mode, "");
      this.a(14, 12, new String[]{"是否学习职业切换，附送1000银。"}, new String[]{"功能开启成功"}, 1, 2, this.mode, "脚踏实地也很好");
      this.a(4, 5, new String[]{"是否使用“上古神力，破灭昆仑！”秒杀所有敌人，仅限本次，推荐仅对强力怪使用。附赠1000银。"}, new String[]{"功能开启成功"}, 0, 2, this.mode, "当前操作不可用");
      this.a(15, 10, new String[]{"永久开启二转职业。附赠1000银。"}, new String[]{"功能开启成功"}, 0, 2, this.mode, "当前操作不可用");
      this.a(16, 11, new String[]{"永久开启三转职业。附赠1000银。"}, new String[]{"功能开启成功"}, 0, 2, this.mode, "当前操作不可用");
      this.a(3, 8, new String[]{"角色连升三级，附赠1000银。"}, new String[]{"功能开启成功"}, 0, 2, this.mode, "角色均升级封顶|不必购买");
   }

   @Override
   public int getVersion() {
      return 100;
   }

   @Override
   public void setFullScreenMode(boolean fullScreen) {
      MenuHelper.setFullScreenMode(fullScreen);
   }
}
