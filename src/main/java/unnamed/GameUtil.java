/*
 * Static helpers used across the game: integer clamping and wrapping, table-based sine and cosine,
 * random numbers, searching, sorting and merging short and int arrays, and text splitting that
 * wraps by font width. Images are recolored by editing the palette chunk of a PNG resource in
 * place and rewriting that chunk's CRC before decoding. findSectionOffset stores the chunk length
 * in sectionLength, and the filter, remap and CRC steps read it afterwards, so the search must run
 * first. Background music comes from one packed MIDI resource; the player, track id, loop flag and
 * volume live in static fields shared by playMusic, stopMusic and setMusicVolume. Paid features
 * are charged through SMSChargeProxy, and the static initializer reads application properties
 * through GameMIDlet.instance, so that instance must exist before this class is first used.
 */
package unnamed;

import com.x6game.t11.SMSChargeProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameUtil {
    public static final boolean FLAG_BA = false;
    public static final int STATE_BB = 0;
    public static final int STATE_BC = 1;
    public static final int STATE_BD = 2;
    public static final int STATE_BE = 3;
    public static final int STATE_BF = 4;
    public static final int STATE_BG = 5;
    public static final int STATE_BH = 6;
    public static final int STATE_BI = 7;
    public static final int STATE_BJ = 8;
    public static final int STATE_BK = 9;
    public static final int STATE_BL = 10;
    public static final int STATE_BM = 11;
    public static final int STATE_BN = 12;
    public static final int STATE_BO = 13;
    public static final int STATE_BP = 14;
    public static final int STATE_BQ = 15;
    public static final int STATE_BR = 14;
    public static final int MODE_BS = 0;
    public static final int MODE_BT = 1;
    public static final int MODE_BU = 2;
    public static final int MODE_BV = 3;
    public static final int MODE_BW = 4;
    public static final int MODE_BX = 0;
    public static final int MODE_BZ = 0;
    public static final boolean FLAG_Bt = false;
    public static final boolean FLAG_Bu = false;
    public static final boolean FLAG_Bv = false;
    public static final boolean FLAG_Bw = true;
    public static final boolean FLAG_Bx = false;
    public static final boolean FLAG_By = false;
    public static final boolean FLAG_Bz = false;
    private static final String SOUND_RESOURCE_PATH = "/s.bin";
    public static final int LEVEL_CH = 0;
    public static final int LEVEL_CI = 1;
    public static final int LEVEL_CJ = 2;
    public static final int LEVEL_CK = 3;
    public static final int LEVEL_CL = 1000;
    public static final byte TILE_CM = 0;
    public static final byte TILE_CN = 1;
    public static final byte TILE_CO = 2;
    public static final byte TILE_CP = 3;
    public static final byte TILE_CQ = 4;
    public static final byte TILE_CR = 5;
    public static final byte TILE_CS = 6;
    public static final byte TILE_CT = 7;
    public static final byte TILE_CU = 8;
    public static final byte TILE_CV = 9;
    public static final byte TILE_CW = 10;
    public static final byte TILE_CX = 11;
    public static final byte TILE_CY = 12;
    public static final byte TILE_CZ = 13;
    public static final int LEVEL_Ca = 2;
    public static final int LEVEL_Cb = 3;
    public static final int LEVEL_Cc = 4;
    public static final int LEVEL_Cd = 5;
    public static final int LEVEL_Ce = 6;
    public static final int LEVEL_Cf = 8;
    public static final int LEVEL_Cg = 9;
    public static final int KIND_Ch = 0;
    public static final int KIND_Ci = 1;
    public static final int KIND_Cj = 2;
    public static final int KIND_Ck = 3;
    public static final int KIND_Cl = 4;
    public static final int KIND_Cm = 5;
    public static final int KIND_Cn = 7;
    public static final int KIND_Co = 11;
    public static final int KIND_Cp = 12;
    public static final int KIND_Cq = 13;
    public static final int KIND_Cr = 14;
    public static final int KIND_Cs = 15;
    public static final int KIND_Ct = 16;
    public static final int DIR_Cx = 0;
    public static final int DIR_Cy = 1;
    public static final int DIR_Cz = 2;
    public static final byte ACTION_DA = 3;
    public static final byte ACTION_DB = 4;
    public static final byte ACTION_DC = 5;
    public static final byte ACTION_DD = 6;
    public static final byte ACTION_DE = 7;
    public static final boolean DEBUG = false;
    /**
     * The ITEM_DF to ITEM_DK and CODE_DL to CODE_DO values equal infoType cases that getInfoText
     * handles: 10, 20 to 24 and 100 to 103.
     */
    public static final byte ITEM_DF = 10;
    public static final byte ITEM_DG = 20;
    public static final byte ITEM_DH = 21;
    public static final byte ITEM_DI = 22;
    public static final byte ITEM_DJ = 23;
    public static final byte ITEM_DK = 24;
    public static final byte CODE_DL = 100;
    public static final byte CODE_DM = 101;
    public static final byte CODE_DN = 102;
    public static final byte CODE_DO = 103;
    public static final int SCREEN_WIDTH_DP = 8000;
    /**
     * Compared with the parsed channelId in getInfoText to choose the text returned for infoType
     * 21.
     */
    public static final int CHANNEL_UCWEB = 190;
    public static final int CHANNEL_155 = 130;
    public static final int CHANNEL_SJXYX = 144;
    public static final int CHANNEL_WAP3 = 248;
    public static final byte ITEM_Da = 14;
    public static final byte ITEM_Db = 15;
    public static final byte ITEM_Dc = 16;
    private static final String PAYMENT_CODE = "SERVICE_CODE";
    public static final byte OPTION_Dx = 0;
    public static final byte OPTION_Dy = 1;
    public static final byte OPTION_Dz = 2;
    /**
     * The one player for background music, null when no track is loaded; loadMidiTrack sets it and
     * stopMusic closes and clears it.
     */
    public static Player musicPlayer;
    public static final int MAX_VOLUME = 7;
    public static final int MIN_VOLUME = 1;
    public static boolean soundEnabled;
    /**
     * Length in bytes of the chunk data most recently found by findSectionOffset or
     * findSectionOffsetByTag. applyPixelFilter, remapPixelColors and the CRC step all loop over
     * this many bytes, so the search must run on the same buffer first.
     */
    public static int sectionLength;
    public static final int[] sinTable = new int[]{0, 22, 44, 66, 87, 108, 127, 146, 164, 181, 196, 209, 221, 232, 240, 247, 252, 255, 256};
    private static Random random;
    /**
     * Reused by splitTextByChar and splitTextByWidth. Each call clears it and returns a new array
     * copied from it, so results from earlier calls are not changed by later ones.
     */
    public static Vector splitResult;
    /**
     * Maps a from,to,count,mirror key to the array built by cachedGradient; nothing in this class
     * removes entries.
     */
    private static Hashtable gradientCache;
    public static boolean musicPlaying;
    /**
     * -1 until a track is requested. playMusic records the id even when it does not start
     * playback, so restartMusic can replay it later.
     */
    public static int currentMusicId;
    public static boolean currentMusicLoop;
    /**
     * Passed to VolumeControl.setLevel, whose range is 0 to 100; setMusicVolume treats 0 as stop.
     */
    public static int musicVolume;
    /**
     * levelIds, levelValues and levelFlags each hold 17 entries that belong together by index.
     */
    public static final int[] levelIds;
    public static final int[] levelValues;
    public static final int[] levelFlags;
    public static String emptyText;
    public static final String[] featureHintTexts;
    public static final String[] featureDescTexts;
    /**
     * Entry 1 embeds GameContext.silverReward as it is when this class initializes; later changes
     * to that value do not reach the text.
     */
    public static final String[] featureResultTexts;
    /**
     * The result text of each purchase feature, by the feature ids of purchaseItem.
     */
    public static final String[] texts;
    public static String channelSuffix;
    public static String channelId;
    public static String userId;
    public static int startFrame;
    public static int frameLimit;
    public static int frameCount;
    public static int pendingCount;
    public static boolean pendingFlag;
    /**
     * smsPortNames and smsPortNumbers are read together at smsPortIndex in sendSmsPayment.
     */
    private static final String[] smsPortNames;
    private static final String[] smsPortNumbers;
    public static int smsPortIndex;
    public static int smsRetryCount;
    public static boolean smsEnabled;

    /**
     * The bounds may come in either order; the smaller becomes the floor. Example: clampInt(300,
     * 255, 0) sees high 255 and low 0 and returns 255, while clampInt(-4, 0, 255) returns 0.
     */
    public static int clampInt(int value, int bound1, int bound2) {
        int high;
        int low;
        if (bound1 > bound2) {
            high = bound1;
            low = bound2;
        } else {
            high = bound2;
            low = bound1;
        }

        if (value > high) {
            value = high;
        } else if (value < low) {
            value = low;
        }

        return value;
    }

    /**
     * After the swap first holds the larger bound and second the smaller, whatever order they came
     * in. A value outside the range moves by one range length only, which fits cursor steps of
     * one. Example: wrapInt(-1, 0, 3) has range 4 and gives -1 + 4 = 3; wrapInt(4, 0, 3) gives 4 -
     * 4 = 0.
     */
    public static int wrapInt(int value, int first, int second) {
        if (first <= second) {
            int temp = first;
            first = second;
            second = temp;
        }

        if (value > first) {
            value -= first - second + 1;
        } else if (value < second) {
            value += first - second + 1;
        }

        return value;
    }

    /**
     * Charges only after the player accepts the price prompt, and returns true only when both the
     * prompt and the charge succeed. An id outside 0 to 6 leaves the code and the prompt empty,
     * but the prompt is still shown.
     */
    public static boolean purchaseItem(int featureId) {
        boolean isSuccess = false;
        String paCode = "";
        String paDesc = "";
        switch (featureId) {
            case 0:
                paCode = "PAYCODE_0001";
                paDesc = "开启3倍经验，附赠3000银。需支付10元，请您确认是否付费？";
                break;
            case 1:
                paCode = "PAYCODE_0002";
                paDesc = "获赠10000银，需支付5元，请您确认是否付费？";
                break;
            case 2:
                paCode = "PAYCODE_0003";
                paDesc = "无视一切障碍物的大风木鸢以及随时无限次切换贪狼破军职业，两种功能一起获得！附赠3000银。需支付15元，请您确认是否付费？";
                break;
            case 3:
                paCode = "PAYCODE_0004";
                paDesc = "立刻让全体成员连升三级。附赠1000银。需支付6元，请您确认是否付费？";
                break;
            case 4:
                paCode = "PAYCODE_0005";
                paDesc = "是否使用“上古神力，破灭昆仑！”秒杀所有敌人，仅限本次，推荐仅对强力怪使用。附赠1000银。需支付3元，请您确认是否付费？";
                break;
            case 5:
                paCode = "PAYCODE_0006";
                paDesc = "复活全体队友，血精全满，附赠1000银。需支付2元，请您确认是否付费？";
                break;
            case 6:
                paCode = "PAYCODE_0007";
                paDesc = "开启后续所有剧情,与神乐一起追求梦想？需支付5元，请您确认是否付费？";
                break;
        }

        if (Ui.confirm(GameContext.screenGraphics, paDesc, false)) {
            isSuccess = SMSChargeProxy.charge(paCode + ",1", "123456789");
        }

        if (isSuccess) {
            Ui.showNotice("功能开启成功！");
        }

        return isSuccess;
    }

    /**
     * Entry i is lerpColor at step i of count, so the first entry is from and the last stops one
     * step short of to. Example: count 4 from 0x000000 to 0x0000FF gives blue 0, 63, 127 and 191.
     */
    public static int[] interpolateColors(int count, int from, int to) {
        int[] result = new int[count];

        for (int i = 0; i < count; ++i) {
            result[i] = lerpColor(i, count, from, to);
        }

        return result;
    }

    // Walks the PNG chunks after the header and returns the data offset of the PLTE chunk.
    private static int findSectionOffset(byte[] data) {
        // 33 skips the 8-byte PNG signature and the 25-byte IHDR chunk: 4 length, 4 type, 13 data
        // and 4 CRC bytes.
        int offset = 33;

        while (offset < data.length) {
            // Each chunk starts with a big-endian 4-byte length followed by a 4-byte type; the
            // comparison below is made against the type.
            long length = combineBytes4(data[offset],
                    data[offset + 1], data[offset + 2],
                    data[offset + 3]);
            long id = combineBytes4(data[offset + 4],
                    data[offset + 5], data[offset + 6],
                    data[offset + 7]) & -1L;
            if (id == 1347179589L) {
                sectionLength = (int) combineBytes4(data[offset],
                        data[offset + 1], data[offset + 2],
                        data[offset + 3]);
                // The returned offset points past the length and type at the first data byte, so
                // dataOffset - 4 is the type, where the chunk CRC starts.
                return offset + 8;
            }

            // The next chunk begins 4 length + 4 type + data + 4 CRC bytes on, that is 12 +
            // length.
            offset = (int) (offset + 12L + length);
        }

        // 0 means no chunk matched; sectionLength keeps whatever the previous search left in it.
        return 0;
    }

    /**
     * Same chunk walk as findSectionOffset, but it matches the caller's type value, and as an
     * instance method it needs an object; it also overwrites the shared sectionLength.
     */
    @SuppressWarnings("unused")
    private int findSectionOffsetByTag(byte[] data, int sectionTag) {
        for (int offset = 33; offset < data.length;) {
            long length = combineBytes4(data[offset],
                    data[offset + 1], data[offset + 2],
                    data[offset + 3]);
            long tag = combineBytes4(data[offset + 4],
                    data[offset + 5], data[offset + 6],
                    data[offset + 7]) & -1L;
            if (tag == sectionTag) {
                sectionLength = (int) combineBytes4(data[offset],
                        data[offset + 1], data[offset + 2],
                        data[offset + 3]);
                return offset + 8;
            }

            offset = (int) (offset + 12L + length);
        }

        return 0;
    }

    /**
     * Packs three bytes big-endian into a 24-bit RGB value, masking each one to 0..255 so negative
     * bytes do not sign-extend. Example: 0x12, 0xFF, 0x00 gives 0x12FF00.
     */
    public static long combineBytes3(byte b0, byte b1, byte b2) {
        return ((long) (b0 & 255) << 16) + ((long) (b1 & 255) << 8)
                + (long) (b2 & 255);
    }

    /**
     * Big-endian 32-bit join. The sum is computed as an int before widening, so a first byte of
     * 0x80 or more yields a negative long.
     */
    public static long combineBytes4(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 255) << 24) + ((b1 & 255) << 16)
                + ((b2 & 255) << 8) + (b3 & 255);
    }

    /**
     * Returns null when GameCore.rgbImageSupported is false. Each non-zero ARGB pixel has
     * blendColor added as a whole int, so a channel passing 255 carries into the next one, and
     * pixels equal to 0 stay fully transparent. Example: 0xFF102030 plus 0x00010101 is 0xFF112131.
     */
    public static Image tintImage(int blendColor, Image src) {
        if (!GameCore.rgbImageSupported) {
            return null;
        } else {
            int width = src.getWidth();
            int height = src.getHeight();
            int pixelCount = width * height;
            int[] pixels = new int[pixelCount];
            int[] blended = new int[pixelCount];

            try {
                src.getRGB(pixels, 0, width, 0, 0, width, height);
            } catch (Exception e) {
                // If getRGB fails, pixels stays all zero and the result is a fully transparent
                // image of the same size.
                e.printStackTrace();
            }

            for (int i = 0; i < pixelCount; ++i) {
                blended[i] = pixels[i] + (pixels[i] == 0 ? 0 : blendColor);
            }

            return Image.createRGBImage(blended, width, height, true);
        }
    }

    /**
     * Order matters here: findSectionOffset sets sectionLength before the filter and the CRC read
     * it. The CRC covers the 4 type bytes plus the data and is written to the 4 bytes right after
     * the data, so the stored checksum matches the edited palette.
     */
    private static Image loadRecoloredImage(String path, int filterType,
                                               int a1, int a2, int a3) throws IOException {
        byte[] buffer = readResourceBytes(path);
        int dataOffset = findSectionOffset(buffer);
        applyPixelFilter(buffer, dataOffset, filterType, a1, a2, a3);
        long checksum = computeCrc32(buffer, dataOffset - 4, sectionLength + 4);
        writeInt32(buffer, dataOffset + sectionLength, checksum);
        return Image.createImage(buffer, 0, buffer.length);
    }

    /**
     * Copies patch over the resource bytes starting at dataOffset. Unlike loadRecoloredImage, no
     * checksum is recomputed, so the offset and bytes are used exactly as given.
     */
    public static Image loadImageWithPatch(String path, int dataOffset, byte[] patch) throws IOException{
        byte[] buffer = readResourceBytes(path);

        for (int i = 0; i < patch.length; ++i) {
            buffer[i + dataOffset] = patch[i];
        }

        return Image.createImage(buffer, 0, buffer.length);
    }

    /**
     * Same read, edit, CRC and decode order as loadRecoloredImage, but swaps exact colors instead
     * of applying a filter.
     */
    @SuppressWarnings("unused")
    private static Image loadImageRemapColors(String path, int[] fromColors, int[] toColors) throws IOException {
        byte[] buffer = readResourceBytes(path);
        int dataOffset = findSectionOffset(buffer);
        remapPixelColors(buffer, dataOffset, fromColors, toColors);
        long crc = computeCrc32(buffer, dataOffset - 4, sectionLength + 4);
        writeInt32(buffer, dataOffset + sectionLength, crc);
        return Image.createImage(buffer, 0, buffer.length);
    }

    /**
     * Edits maskVector in place and returns it. Condition 0 keeps only mask elements equal to some
     * data element, 1 removes one mask occurrence for each data element, and 2 appends data
     * elements the mask lacks; any other value leaves the mask as it is. Example with mask [a, a,
     * b] and data [a]: 0 gives [a, a], 1 gives [a, b], 2 gives [a, a, b].
     */
    public static Vector applyVectorSetOp(Vector maskVector, Vector dataVector, int condition) {
        int i;
        switch(condition) {
            case 0:
                for(i = 0; i < maskVector.size(); ++i) {
                    boolean flag = true;

                    for(int j = 0; j < dataVector.size(); ++j) {
                        if(maskVector.elementAt(i).equals(dataVector.elementAt(j))) {
                            flag = false;
                            break;
                        }
                    }

                    if(flag) {
                        maskVector.removeElementAt(i);
                        // Step back so that the element which shifted into slot i is checked too.
                        --i;
                    }
                }
                break;
            case 1:
                for(i = 0; i < dataVector.size(); ++i) {
                    int index = maskVector.indexOf(dataVector.elementAt(i));
                    if(index != -1) {
                        maskVector.removeElementAt(index);
                    }
                }
                break;
            case 2:
                for(i = 0; i < dataVector.size(); ++i) {
                    if(maskVector.indexOf(dataVector.elementAt(i)) == -1) {
                        // The check runs against the growing mask, so a value repeated in data is
                        // added only once.
                        maskVector.addElement(dataVector.elementAt(i));
                    }
                }
                break;
            default:
        }

        return maskVector;
    }

    /**
     * A negative index or zero volume only records the request, so restartMusic can pick it up
     * later. When the same track is already playing, only the volume changes.
     */
    private static void playMusic(int index, boolean isLoop, int volume) {
        if (index < 0 || volume <= 0) {
            currentMusicId = index;
            currentMusicLoop = isLoop;
            return;
        }

        if (!GameCore.musicDisabled) {
            if (currentMusicId == index && musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
                setMusicVolume(volume);
            } else {
                // Media errors are dropped after currentMusicId and currentMusicLoop have already
                // been updated, so a later restartMusic tries the same track again.
                try {
                    // Changing tracks closes the old player through stopMusic, which leaves
                    // musicPlayer null so the new track is loaded below.
                    if (currentMusicId != index) {
                        stopMusic();
                    }

                    currentMusicId = index;
                    currentMusicLoop = isLoop;
                    if (musicPlayer == null) {
                        loadMidiTrack(currentMusicId);
                    }

                    setMusicVolume(volume);
                    // MMAPI's setLoopCount throws while the player is STARTED, so the player is
                    // stopped first.
                    if (musicPlayer.getState() == Player.STARTED) {
                        musicPlayer.stop();
                    }

                    if (isLoop) {
                        // -1 loops without end; 1 plays once.
                        musicPlayer.setLoopCount(-1);
                    } else {
                        musicPlayer.setLoopCount(1);
                    }

                    musicPlayer.start();
                } catch (MediaException e) {
                }
            }
        }
    }

    /**
     * Draws each line in cyan (0x00FFFF) 20 pixels apart from y 10, anchored TOP|LEFT (16 + 4 =
     * 20), and the back label BOTTOM|LEFT (32 + 4 = 36) at y 355. Nothing is cleared first, so
     * each call draws over the previous frame.
     */
    private static void drawMenuList(Graphics graphics, String[] items) {
        graphics.setColor(65535);

        for (int i = 0; i < items.length; ++i) {
            graphics.drawString(items[i], 5, 10 + i * 20, 20);
        }

        graphics.drawString("返回", 5, 355, 36);
    }

    // Rewrites the RGB triples of the palette section in place according to filterType.
    private static void applyPixelFilter(byte[] buffer, int dataOffset,
                                                int filterType, int arg1, int arg2, int arg3) {
        int i;
        int r;
        int g;
        int b;
        int gray;
        // Filter 1 moves each color toward arg3 by the fraction arg1/arg2, so arg2 must not be 0.
        // Example: arg1 1, arg2 3, arg3 white and red 48 give 48 + 207 * 1 / 3 = 117.
        if (filterType == 1) {
            int cr = arg3 >> 16 & 255;
            int cg = arg3 >> 8 & 255;
            int cb = arg3 & 255;

            // Palette entries are RGB triples, so this loop and every case below step by 3 across
            // sectionLength bytes.
            for (i = 0; i < sectionLength; i += 3) {
                r = buffer[dataOffset + i] & 255;
                g = buffer[dataOffset + i + 1] & 255;
                b = buffer[dataOffset + i + 2] & 255;
                buffer[dataOffset + i] = (byte) (r + (cr - r) * arg1 / arg2);
                buffer[dataOffset + i + 1] = (byte) (g + (cg - g) * arg1 / arg2);
                buffer[dataOffset + i + 2] = (byte) ((cb - b) * arg1 / arg2 + b);
            }
        } else {
            int cr;
            int cg;
            int cb;
            switch (filterType) {
                // Maps brightness onto a ramp from the arg1 color at black to white at full
                // brightness. Example: arg1 0x800000 with gray 0 gives red 128, and gray 255 gives
                // 255 in every channel.
                case 0:
                    for (i = 0; i < sectionLength; i += 3) {
                        gray = (buffer[dataOffset + i] & 255)
                                + (buffer[dataOffset + i + 1] & 255)
                                + (buffer[dataOffset + i + 2] & 255);
                        gray /= 3;
                        cr = arg1 >> 16 & 255;
                        cg = arg1 >> 8 & 255;
                        cb = arg1 & 255;
                        buffer[dataOffset + i] = (byte) (cr + (255 - cr)
                                * gray / 255);
                        buffer[dataOffset + i + 1] = (byte) (cg + (255 - cg)
                                * gray / 255);
                        buffer[dataOffset + i + 2] = (byte) (cb + (255 - cb)
                                * gray / 255);
                    }
                    break;
                case 2:
                    // Contrast around 128 with factor (arg1 + 256)² / 65536, so arg1 0 leaves
                    // colors unchanged. Example: arg1 64 gives 102400, so red 228 becomes (100 *
                    // 102400 >> 16) + 128 = 284, clamped to 255.
                    for (i = 0; i < sectionLength; i += 3) {
                        r = buffer[dataOffset + i] & 255;
                        g = buffer[dataOffset + i + 1] & 255;
                        b = buffer[dataOffset + i + 2] & 255;
                        buffer[dataOffset + i] = (byte) clampInt(((r - 128)
                                * ((arg1 + 256) * (arg1 + 256)) >> 16) + 128, 0,
                                255);
                        buffer[dataOffset + i + 1] = (byte) clampInt(((g - 128)
                                * ((arg1 + 256) * (arg1 + 256)) >> 16) + 128, 0,
                                255);
                        buffer[dataOffset + i + 2] = (byte) clampInt(((b - 128)
                                * ((arg1 + 256) * (arg1 + 256)) >> 16) + 128, 0,
                                255);
                    }
                    break;
                case 3:
                    // Inverts each channel; this case then falls through to the break below.
                    for (i = 0; i < sectionLength; i += 3) {
                        buffer[dataOffset + i] = (byte) (buffer[dataOffset + i] ^ 255);
                        buffer[dataOffset + i + 1] = (byte) (buffer[dataOffset
                                + i + 1] ^ 255);
                        buffer[dataOffset + i + 2] = (byte) (buffer[dataOffset
                                + i + 2] ^ 255);
                    }
                case 1:
                default:
                    break;
                case 4:
                    // Plain average grayscale.
                    for (i = 0; i < sectionLength; i += 3) {
                        gray = (buffer[dataOffset + i] & 255)
                                + (buffer[dataOffset + i + 1] & 255)
                                + (buffer[dataOffset + i + 2] & 255);
                        gray /= 3;
                        buffer[dataOffset + i] = (byte) gray;
                        buffer[dataOffset + i + 1] = (byte) gray;
                        buffer[dataOffset + i + 2] = (byte) gray;
                    }
                    break;
                case 5:
                    // Thresholds the channel sum, 0 to 765: at or below arg1 becomes black, above
                    // it becomes white, since -1 is the byte 0xFF.
                    for (i = 0; i < sectionLength; i += 3) {
                        if ((buffer[dataOffset + i] & 255)
                                + (buffer[dataOffset + i + 1] & 255)
                                + (buffer[dataOffset + i + 2] & 255) <= arg1) {
                            buffer[dataOffset + i] = 0;
                            buffer[dataOffset + i + 1] = 0;
                            buffer[dataOffset + i + 2] = 0;
                        } else {
                            buffer[dataOffset + i] = -1;
                            buffer[dataOffset + i + 1] = -1;
                            buffer[dataOffset + i + 2] = -1;
                        }
                    }
                    break;
                case 6:
                    // Grays only colors whose channel sum exceeds arg1; darker colors keep their
                    // hue.
                    for (i = 0; i < sectionLength; i += 3) {
                        r = buffer[dataOffset + i] & 255;
                        g = buffer[dataOffset + i + 1] & 255;
                        b = buffer[dataOffset + i + 2] & 255;
                        if (r + g + b > arg1) {
                            gray = r + g + b;
                            gray /= 3;
                            buffer[dataOffset + i] = (byte) gray;
                            buffer[dataOffset + i + 1] = (byte) gray;
                            buffer[dataOffset + i + 2] = (byte) gray;
                        }
                    }
                    break;
                case 7:
                    // Adds the channels of arg1, read as a color, with each result clamped at 255.
                    for (i = 0; i < sectionLength; i += 3) {
                        r = buffer[dataOffset + i] & 255;
                        g = buffer[dataOffset + i + 1] & 255;
                        b = buffer[dataOffset + i + 2] & 255;
                        buffer[dataOffset + i] = (byte) clampInt(r + (arg1 >> 16 & 255), 0, 255);
                        buffer[dataOffset + i + 1] = (byte) clampInt(g
                                + (arg1 >> 8 & 255), 0, 255);
                        buffer[dataOffset + i + 2] = (byte) clampInt(b + (arg1 & 255), 0, 255);
                    }
                    break;
                case 8:
                    // Every entry except the 24-bit color arg1 is replaced by arg3, so arg1 is the
                    // one color that survives.
                    for (i = 0; i < sectionLength; i += 3) {
                        if (combineBytes3(buffer[dataOffset + i],
                                buffer[dataOffset + i + 1],
                                buffer[dataOffset + i + 2]) != arg1) {
                            buffer[dataOffset + i] = (byte) (arg3 >> 16 & 255);
                            buffer[dataOffset + i + 1] = (byte) (arg3 >> 8 & 255);
                            buffer[dataOffset + i + 2] = (byte) (arg3 & 255);
                        }
                    }
                    break;
                case 9:
                    // Grays every entry except the color arg1.
                    for (i = 0; i < sectionLength; i += 3) {
                        if (combineBytes3(buffer[dataOffset + i],
                                buffer[dataOffset + i + 1],
                                buffer[dataOffset + i + 2]) != arg1) {
                            gray = (buffer[dataOffset + i] & 255)
                                    + (buffer[dataOffset + i + 1] & 255)
                                    + (buffer[dataOffset + i + 2] & 255);
                            gray /= 3;
                            buffer[dataOffset + i] = (byte) gray;
                            buffer[dataOffset + i + 1] = (byte) gray;
                            buffer[dataOffset + i + 2] = (byte) gray;
                        }
                    }
                    break;
                case 10:
                    // Clears the low arg1 bits of each channel in entries that differ from arg1
                    // read as a color. Example: arg1 2 turns 0x37 into 0x34.
                    for (i = 0; i < sectionLength; i += 3) {
                        if (combineBytes3(buffer[dataOffset + i],
                                buffer[dataOffset + i + 1],
                                buffer[dataOffset + i + 2]) != arg1) {
                            r = buffer[dataOffset + i] & 255;
                            g = buffer[dataOffset + i + 1] & 255;
                            b = buffer[dataOffset + i + 2] & 255;
                            buffer[dataOffset + i] = (byte) (r >> arg1 << arg1);
                            buffer[dataOffset + i + 1] = (byte) (g >> arg1 << arg1);
                            buffer[dataOffset + i + 2] = (byte) (b >> arg1 << arg1);
                        }
                    }
                    break;
                case 11:
                    // Subtracts the channels of arg1, read as a color, with each result clamped at
                    // 0.
                    for (i = 0; i < sectionLength; i += 3) {
                        r = buffer[dataOffset + i] & 255;
                        g = buffer[dataOffset + i + 1] & 255;
                        b = buffer[dataOffset + i + 2] & 255;
                        buffer[dataOffset + i] = (byte) clampInt(r - (arg1 >> 16 & 255), 0, 255);
                        buffer[dataOffset + i + 1] = (byte) clampInt(g
                                - (arg1 >> 8 & 255), 0, 255);
                        buffer[dataOffset + i + 2] = (byte) clampInt(b - (arg1 & 255), 0, 255);
                    }
                    break;
                case 12:
                    // Each output channel is a weighted sum of r, g and b with weights over 65536,
                    // then clamped. Example: white gives red 255 * 88539 >> 16 = 344, clamped to
                    // 255, green 306, clamped to 255, and blue 238.
                    for (i = 0; i < sectionLength; i += 3) {
                        r = buffer[dataOffset + i] & 255;
                        g = buffer[dataOffset + i + 1] & 255;
                        b = buffer[dataOffset + i + 2] & 255;
                        buffer[dataOffset + i] = (byte) clampInt((25756 * r + 50397
                                * g + 12386 * b) >> 16, 0, 255);
                        buffer[dataOffset + i + 1] = (byte) clampInt((r * 22872
                                + g * 44958 + b * 11010) >> 16, 0, 255);
                        buffer[dataOffset + i + 2] = (byte) clampInt((r * 17826
                                + g * 34996 + b * 8585) >> 16, 0, 255);
                    }
                    break;
                case 13:
                    // Squares each channel over 256, which darkens mid tones: 128 becomes 64 and
                    // 255 becomes 254.
                    for (i = 0; i < sectionLength; i += 3) {
                        r = buffer[dataOffset + i] & 255;
                        g = buffer[dataOffset + i + 1] & 255;
                        b = buffer[dataOffset + i + 2] & 255;
                        buffer[dataOffset + i] = (byte) (r * r / 256);
                        buffer[dataOffset + i + 1] = (byte) (g * g / 256);
                        buffer[dataOffset + i + 2] = (byte) (b * b / 256);
                    }
                    break;
                case 14:
                    // Red and green take the average gray, while blue is set to 255.
                    for (i = 0; i < sectionLength; i += 3) {
                        gray = (buffer[dataOffset + i] & 255)
                                + (buffer[dataOffset + i + 1] & 255)
                                + (buffer[dataOffset + i + 2] & 255);
                        gray /= 3;
                        buffer[dataOffset + i] = (byte) clampInt(gray * 255
                                / 255 + 0, 0, 255);
                        buffer[dataOffset + i + 1] = (byte) clampInt(gray * 255
                                / 255 + 0, 0, 255);
                        buffer[dataOffset + i + 2] = (byte) clampInt(gray * 0
                                / 255 + 255, 0, 255);
                    }
                    break;
                case 15:
                    // Each channel becomes the product of the other two over 256. Example: r 255,
                    // g 128, b 64 give 32, 63 and 127.
                    for (i = 0; i < sectionLength; i += 3) {
                        r = buffer[dataOffset + i] & 255;
                        g = buffer[dataOffset + i + 1] & 255;
                        b = buffer[dataOffset + i + 2] & 255;
                        buffer[dataOffset + i] = (byte) clampInt(g * b / 256, 0, 255);
                        buffer[dataOffset + i + 1] = (byte) clampInt(r * b / 256, 0, 255);
                        buffer[dataOffset + i + 2] = (byte) clampInt(r * g / 256, 0, 255);
                    }
                    break;
                case 16:
                    // Signed square of a channel difference over 128, so a negative result clamps
                    // to 0. Example: g 200, b 100 gives red 100 * 100 / 128 = 78, while g 100, b
                    // 200 gives 0.
                    for (i = 0; i < sectionLength; i += 3) {
                        r = buffer[dataOffset + i] & 255;
                        g = buffer[dataOffset + i + 1] & 255;
                        b = buffer[dataOffset + i + 2] & 255;
                        buffer[dataOffset + i] = (byte) clampInt(Math.abs(g - b)
                                * (g - b) / 128, 0, 255);
                        buffer[dataOffset + i + 1] = (byte) clampInt((r - b)
                                * Math.abs(r - b) / 128, 0, 255);
                        buffer[dataOffset + i + 2] = (byte) clampInt((r - g)
                                * Math.abs(r - g) / 128, 0, 255);
                    }
            }
        }

    }

    /**
     * Writes the low 32 bits big-endian. The subtraction and the shift bind before &, so byte i
     * takes bits 31-24, 23-16, 15-8 and 7-0 in turn.
     */
    private static void writeInt32(byte[] target, int offset, long value) {
        for (int i = 0; i < 4; ++i) {
            target[offset + i] = (byte) (value >> 24 - i * 8 & 255L);
        }

    }

    /**
     * pixel is read once per entry, so swaps never chain: from [A, B] to [B, C] turns A into B,
     * not C. If fromColors lists a color twice, the later target wins. toColors must be at least
     * as long as fromColors.
     */
    private static void remapPixelColors(byte[] buffer, int dataOffset, int[] fromColors, int[] toColors) {
        for (int i = 0; i < sectionLength; i += 3) {
            int pixel = (int) combineBytes3(buffer[dataOffset + i],
                    buffer[dataOffset + i + 1], buffer[dataOffset + i + 2]);

            for (int j = 0; j < fromColors.length; ++j) {
                if (pixel == fromColors[j]) {
                    buffer[dataOffset + i] = (byte) (toColors[j] >> 16 & 255);
                    buffer[dataOffset + i + 1] = (byte) (toColors[j] >> 8 & 255);
                    buffer[dataOffset + i + 2] = (byte) (toColors[j] & 255);
                }
            }
        }

    }

    /**
     * Both heights round up to count a partial last row. The copy is clipped at the right and
     * bottom edges of dest, with offsetX and offsetY placing the source's top-left corner. When
     * replaceNonZero is true, zero source pixels are skipped and leave the destination unchanged.
     */
    public static void copyPixelsTile(int[] destBuffer, int destWidth, int[] srcBuffer,
                                             int srcWidth,
                                             int offsetX, int offsetY, boolean replaceNonZero) {
        int destHeight = destBuffer.length / destWidth + (destBuffer.length % destWidth == 0 ? 0 : 1);
        int srcHeight = srcBuffer.length / srcWidth + (srcBuffer.length % srcWidth != 0 ? 1 : 0);

        for (int y = offsetY; y < Math.min(destHeight, offsetY + srcHeight); ++y) {
            for (int x = offsetX; x < Math.min(destWidth, offsetX + srcWidth); ++x) {
                int destIndex = y * destWidth + x;
                int srcIndex = x - offsetX + (y - offsetY) * srcWidth;
                if (!replaceNonZero || srcBuffer[srcIndex] != 0) {
                    destBuffer[destIndex] = srcBuffer[srcIndex];
                }
            }
        }

    }

    public static boolean readFlag(String key, boolean defaultValue) {
        boolean value = defaultValue;

        try {
            // key goes to platformRequest as the URL, and its boolean result is returned.
            value = GameMIDlet.instance.platformRequest(key);
        } catch (Exception e) {
        }

        // The default when the request throws.
        return value;
    }

    public static boolean hasShortElement(short elem, short[] array) {
        boolean found = false;

        for (int i = 0; i < array.length; ++i) {
            if (elem == array[i]) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Makes two passes: the first counts breaks to size the array and the second fills it, so both
     * must apply the same rules. A delimiter or newline ends a line and is dropped. ignore1 to
     * ignore3 name characters that add no width; passing '0' turns a slot off, so the character
     * '0' itself can never be ignored.
     */
    public static String[] splitTextWrapped(String text, char delim, char ignore1, char ignore2, char ignore3, int maxWidth) {
        int lineCount = 0;
        int charWidth = 0;

        int i;
        for (i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == delim || text.charAt(i) == '\n') {
                ++lineCount;
                charWidth = 0;
            } else if ((text.charAt(i) != ignore1 || ignore1 == '0')
                    && (text.charAt(i) != ignore2 || ignore2 == '0')
                    && (text.charAt(i) != ignore3 || ignore3 == '0')) {
                charWidth += GameCore.font.charWidth(text.charAt(i));

                // Example with every glyph 10 pixels wide and maxWidth 25: a and b reach 20, c
                // reaches 30, so the line breaks before c.
                if (charWidth >= maxWidth) {
                    ++lineCount;
                    --i;
                    charWidth = 0;
                }
            }
        }

        String[] lines = new String[lineCount + 1];
        int lineIndex = 0;
        int startIndex = 0;
        charWidth = 0;

        for (i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == delim || text.charAt(i) == '\n') {
                lines[lineIndex] = text.substring(startIndex, i);
                startIndex = i + 1;
                charWidth = 0;
                ++lineIndex;
            } else if ((text.charAt(i) != ignore1 || ignore1 == '0')
                    && (text.charAt(i) != ignore2 || ignore2 == '0')
                    && (text.charAt(i) != ignore3 || ignore3 == '0')) {
                charWidth += GameCore.font.charWidth(text.charAt(i));
                if (charWidth >= maxWidth) {
                    lines[lineIndex] = text.substring(startIndex, i);
                    charWidth = 0;
                    ++lineIndex;
                    // startIndex stays at i, so the character that overflowed begins the next
                    // line, and --i makes the loop measure it there.
                    startIndex = i;
                    --i;
                }
            }
        }

        // The last slot takes everything after the final break, which may be an empty string.
        lines[lines.length - 1] = text.substring(startIndex);
        return lines;
    }

    /**
     * Wraps without keeping # codes; a maxWidth of 0 or less means lines break only at delimiters.
     */
    public static String[] splitText(String text, char delim, int maxWidth) {
        return splitTextByChar(text, delim, maxWidth, false);
    }

    /**
     * Returns null for null or empty text. A delimiter or newline ends a piece, so empty pieces
     * between two delimiters are kept, but a trailing delimiter adds nothing. A '#' and the
     * character after it form a code that adds no width; the code is dropped unless keepHashCodes
     * is set. Example: "a||b|" with '|' and width 0 gives "a", "", "b".
     */
    public static String[] splitTextByChar(String text, char delim, int maxWidth, boolean keepHashCodes) {
        String[] result = null;
        if (text != null && text.length() > 0) {
            splitResult.removeAllElements();
            Font font = GameCore.font;
            StringBuffer buf = new StringBuffer();

            int charWidth = 0;

            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                if (ch == delim || ch == '\n') {
                    splitResult.addElement(buf.toString());
                    buf.delete(0, buf.length());
                    charWidth = 0;
                } else if (ch == '#') {
                    if (keepHashCodes) {
                        // Math.min stops a '#' at the very end of the text from reading past it.
                        buf.append(text.substring(i, Math.min(i + 2, text.length())));
                    }

                    // Skips the code character that follows '#'.
                    ++i;
                } else if (maxWidth <= 0 || font.charWidth(ch) + charWidth <= maxWidth) {
                    charWidth += font.charWidth(ch);
                    buf.append(ch);
                } else {
                    // The character does not fit, so the line is closed and --i retries the same
                    // character on a new line.
                    splitResult.addElement(buf.toString());
                    buf.delete(0, buf.length());
                    --i;
                    charWidth = 0;
                }
            }

            if (buf.length() > 0) {
                splitResult.addElement(buf.toString());
            }

            result = new String[splitResult.size()];
            splitResult.copyInto(result);
        }

        return result;
    }

    /**
     * null gives an empty array, so callers never get null back.
     */
    public static short[] copyShortArray(short[] src) {
        short[] dst;
        if (src == null) {
            dst = new short[0];
        } else {
            dst = new short[src.length];
            arraycopy(src, 0, dst, 0, src.length);
        }

        return dst;
    }

    /**
     * Returns a sorted copy and leaves src untouched; null gives an empty array. The double loop
     * swaps out-of-order pairs into ascending order, and with deduplicate set each value is kept
     * once. Example: [3, 1, 3, 2] gives [1, 2, 3, 3], or [1, 2, 3] when deduplicating.
     */
    public static short[] sortedShortArray(short[] src, boolean deduplicate) {
        short[] sorted;
        int i;
        int j;
        int temp;
        if (src == null) {
            sorted = new short[0];
        } else {
            sorted = new short[src.length];
            System.arraycopy(src, 0, sorted, 0, src.length);

            for (i = 0; i < sorted.length; ++i) {
                for (j = i + 1; j < sorted.length; ++j) {
                    if (sorted[i] > sorted[j]) {
                        temp = sorted[i];
                        sorted[i] = sorted[j];
                        sorted[j] = (short)temp;
                    }
                }
            }

            if (deduplicate) {
                i = 0;
                short[] unique = new short[src.length];

                for (j = 0; j < sorted.length; ++j) {
                    boolean isUnique = true;

                    for (int k = 0; k < i; ++k) {
                        if (sorted[j] == unique[k]) {
                            isUnique = false;
                            break;
                        }
                    }

                    if (isUnique) {
                        unique[i] = sorted[j];
                        ++i;
                    }
                }

                sorted = new short[i];
                System.arraycopy(unique, 0, sorted, 0, i);
            }
        }

        return sorted;
    }

    /**
     * Concatenates the two arrays, then sorts and drops duplicates, so the result is their sorted
     * union. Example: [5, 1] and [1, 3] give [1, 3, 5].
     */
    public static short[] mergeShortArrays(short[] left, short[] right) {
        short[] merged = new short[left.length + right.length];
        System.arraycopy(left, 0, merged, 0, left.length);
        System.arraycopy(right, 0, merged, left.length, right.length);
        return sortedShortArray(merged, true);
    }

    // Two-step SMS charge: the first message only advances the step, the second completes the payment.
    private static boolean sendSmsPayment(boolean success) {
        String paCode = smsPortNames[smsPortIndex]
                + PAYMENT_CODE + channelSuffix;
        String paPort = smsPortNumbers[smsPortIndex];

        // The loop resumes from GameContext.smsStep, so after a saved step 1 only the second
        // message is sent. When smsStep is already 2 or more, no message is sent and the success
        // argument comes back unchanged.
        for (int i = GameContext.smsStep; i < 2; ++i) {
            success = SMSChargeProxy.charge(paCode, paPort);
            if (success) {
                if (i == 0) {
                    // The first message went through: step 1 is recorded, but failure is reported
                    // until the second message also succeeds.
                    GameContext.smsStep = 1;
                    success = false;
                } else if (i == 1) {
                    GameContext.smsStep = 0;
                    success = true;
                }

                // saveRecord(2) runs after each successful message, with smsStep already updated.
                GameContext.saveRecord(2);
            } else if (i == 0) {
                break;
            } else if (i == 1) {
                // A failed second message keeps smsStep at 1, so the next payment sends only that
                // message.
                Ui.showMessage(GameContext.screenGraphics, "第二条短信付费失败，累计到下次付费",
                        15, 0);
                GameContext.smsStep = 1;
                break;
            }
        }

        return success;
    }

    public static void arraycopy(Object src, int srcOffset, Object dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    /**
     * Clamps to 0..max inclusive; a negative max gives the range max..0, because clampInt accepts
     * bounds in either order.
     */
    public static int clampToRange(int value, int max) {
        return clampInt(value, 0, max);
    }

    /**
     * Inclusive on both ends, with the bounds in either order. Example: randomRange(3, 7) swaps
     * them to 7 and 3 and returns abs(next) % 5 + 3, a value from 3 to 7.
     */
    public static int randomRange(int bound1, int bound2) {
        if (bound2 >= bound1) {
            int temp = bound1;
            bound1 = bound2;
            bound2 = temp;
        }

        return Math.abs(random.nextInt()) % (bound1 - bound2 + 1) + bound2;
    }

    /**
     * pos 1 is the ones digit. Example: digitAt(4729, 3) divides twice to get 47 and returns 7. A
     * pos past the number's last digit gives 0.
     */
    public static int digitAt(int num, int pos) {
        for (int i = 1; i < pos; ++i) {
            num /= 10;
        }

        return num % 10;
    }

    public static int indexOfShort(int value, short[] array) {
        int index = -1;

        for (int k = 0; k < array.length; ++k) {
            if (value == array[k]) {
                index = k;
                break;
            }
        }

        return index;
    }

    /**
     * Counts equal pairs, not distinct values, so repeats multiply: [1, 1] and [1, 1] give 4. The
     * count is cast to short.
     */
    public static short countCommonShorts(short[] arr1, short[] arr2) {
        int count = 0;

        for (int k = 0; k < arr1.length; ++k) {
            for (int m = 0; m < arr2.length; ++m) {
                if (arr1[k] == arr2[m]) {
                    ++count;
                }
            }
        }

        return (short) count;
    }

    /**
     * Reads the stream from MIDPHelper.b one byte at a time until its end and returns the bytes;
     * on IOException it prints the trace and returns null.
     */
    public static byte[] readResourceBytes(String resPath) {
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        InputStream in = null;

        try {
            baos = new ByteArrayOutputStream();
            in = MIDPHelper.b(resPath.getClass(), resPath);

            int byteValue;
            while ((byteValue = in.read()) > -1) {
                baos.write(byteValue);
            }

            data = baos.toByteArray();
            in.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * The key joins the colors, count and mirror flag, for example "0,255,5true". Callers get the
     * cached array itself, so writing into it changes what later calls return. When mirrored, the
     * first half ramps from fromColor, is copied in reverse to the end, and the middle slot is set
     * to toColor. Example: count 5 gives [from, mid, to, mid, from].
     */
    public static int[] cachedGradient(int count, int fromColor, int toColor, boolean isMirrored) {
        String key = "" + fromColor + ',' + toColor + ',' + count + isMirrored;
        int[] result;
        if (gradientCache.containsKey(key)) {
            result = (int[]) gradientCache.get(key);
        } else {
            int[] halfColors;
            int i;
            if (isMirrored) {
                halfColors = interpolateColors(count / 2, fromColor, toColor);
                result = new int[count];

                for (i = 0; i < halfColors.length; ++i) {
                    result[i] = halfColors[i];
                    result[count - i - 1] = halfColors[i];
                }

                result[count / 2] = toColor;
            } else {
                result = interpolateColors(count, fromColor, toColor);
            }

            gradientCache.put(key, result);
        }

        return result;
    }

    public static boolean hasShortValue(int value, short[] array) {
        return indexOfShort(value, array) >= 0;
    }

    public static void noop() {
    }

    /**
     * Sums per-character widths in GameCore.font, so # codes and delimiters are counted as well.
     */
    public static int measureTextWidth(String text) {
        int width = 0;

        for (int k = 0; k < text.length(); ++k) {
            width += GameCore.font.charWidth(text.charAt(k));
        }

        return width;
    }

    /**
     * Blocks the calling thread until key bit 4096 is pressed, redrawing every 60 ms. The
     * exception text and the free heap size are appended, then the message is split on '|' and
     * wrapped at 350 pixels.
     */
    public static void showErrorAndHalt(String msg, Throwable t) {
        if (t != null) {
            msg = msg + " " + t.toString();
            t.printStackTrace();
        }

        msg = msg + "|mem:" + Runtime.getRuntime().freeMemory();
        String[] lines = splitText(msg, '|', 350);
        boolean backPressed = false;
        Graphics g = GameContext.screenGraphics;

        while (!backPressed) {
            GameCore.updateInput();
            if (GameCore.isPressed(4096)) {
                backPressed = true;
            }

            GameCore.clearKeys();
            drawMenuList(g, lines);
            GameContext.display.flush();
            GameContext.sleep(60L);
        }

    }

    /**
     * Unlike splitTextByChar, width here counts characters rather than pixels, and # codes get no
     * special handling. Example: "abcde" with maxWidth 2 gives "ab", "cd", "e". text must not be
     * null.
     */
    public static String[] splitTextByWidth(String text, char delim, int maxWidth) {
        String[] result = null;
        splitResult.removeAllElements();
        StringBuffer buf = new StringBuffer();
        int charWidth = 0;

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (ch != delim && ch != '\n') {
                if (maxWidth > 0 && charWidth >= maxWidth) {
                    splitResult.addElement(buf.toString());
                    buf.delete(0, buf.length());
                    --i;
                    charWidth = 0;
                } else {
                    ++charWidth;
                    buf.append(ch);
                }
            } else {
                splitResult.addElement(buf.toString());
                buf.delete(0, buf.length());
                charWidth = 0;
            }
        }

        if (buf.length() > 0) {
            splitResult.addElement(buf.toString());
        }

        result = new String[splitResult.size()];
        splitResult.copyInto(result);
        return result;
    }

    public static void showError(String msg) {
        showErrorAndHalt(msg, null);
    }

    public static int indexOfInt(int value, int[] array) {
        int index = -1;

        for (int k = 0; k < array.length; ++k) {
            if (value == array[k]) {
                index = k;
                break;
            }
        }

        return index;
    }

    /**
     * Returns "ERROR" for an infoType with no case. Cases 5, 10 and 20 read application
     * properties, which come back null when the property is not defined.
     */
    public static String getInfoText(byte infoType) {
        String text = "ERROR";
        switch (infoType) {
            case 0:
                text = "【操作说明】|方向键（上、下、左、右）：控制菜单指令或角色移动|方向键（中）：确定/对话/开启宝箱|点击屏幕左上角或A键：剧情提示|点击屏幕右上角或B键：开启/关闭大风木鸢|点击屏幕左下角：调出系统菜单/确定操作|点击屏幕右下角：调出属性菜单/取消操作|点击屏幕右边缘：进行职业切换";
                break;
            case 1:
                text = "九天缥缈录2天下无双|版本：1.0.0|示例软件|【客服】电话:|000-00000000-000";
                break;
            case 2:
                // The billing mode is fixed at build time.
                switch (14) {
                    case 0:
                        break;
                    case 5:
                        text = GameContext.smsStep == 0
                                ? "信息费1元/条(共2条，合计2元)，不含通信费,客服电话:000-11111111"
                                : "信息费1元/条(共1条，合计1元，您已经发送过1条了)，不含通信费,客服电话:000-11111111";
                        break;
                    case 10:
                        text = "需支付信息费2元，需发送2条短信，1元/条（不含通信费）";
                        break;
                    case 12:
                        text = GameContext.smsSentCount < 10
                                ? "需支付信息费2元，需发送1条短信，2元/条（不含通信费,10条封顶）"
                                : "你已消费10条，此功能免费。";
                        break;
                    // The fixed value 14 matches no case, so this default text is the one
                    // returned.
                    default:
                        text = "需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
                        break;
                }
                break;
            case 3:
                text = "Nokia";
                break;
            case 4:
                text = "N5800";
                break;
            case 5:
                text = GameMIDlet.instance.getAppProperty("Channel-ID");
                break;
            case 6:
                text = "（此处购买将开启所有剧情）。需支付信息费4元，需发送2条短信，2元/条（不含通信费）";
                break;
            case 7:
                text = "需花费8000银。";
                break;
            case 10:
                text = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                break;
            case 20:
                text = GameMIDlet.instance.getAppProperty("QQGameUrl");
                break;
            case 21:
                // Integer.parseInt throws NumberFormatException when the Channel-ID property is
                // missing or not a number.
                int parsedId = Integer.parseInt(channelId);
                if (parsedId == CHANNEL_UCWEB) {
                    text = "http://g2.ucweb.com/ucgame/wap/provider?id=PROVIDER_ID&ch=CHANNEL_ID";
                } else if (parsedId == CHANNEL_155) {
                    text = "http://155.cn/com.php?id=17";
                } else if (parsedId == CHANNEL_SJXYX) {
                    text = "http://wap.sjxyx.com/changshang/vendor.asp";
                } else if (parsedId == CHANNEL_WAP3) {
                    text = "http://wap3.cn/?cid=1827";
                } else {
                    text = "http://wap.vendor.example";
                }
                break;
            case 22:
                text = "http://down.d.cn/cp/pvd-dtl-402/";
                break;
            case 23:
                text = "wap.yicha.cn";
                break;
            case 24:
                text = "http://gamepie.g188.net/gamecms/go/jpgd";
                break;
            case 100:
                text = new String(new byte[]{106, 97, 118, 97, 46, 97, 112,
                        112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116});
                break;
            case 101:
                text = new String(new byte[]{101, 109, 117, 108, 97, 116,
                        111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114});
                break;
            case 102:
                text = new String(new byte[]{88, 67, 111, 110, 110, 101, 99,
                        116, 105, 111, 110});
                break;
            case 103:
                text = new String(new byte[]{88, 77, 101, 115, 115, 97, 103,
                        101});
        }

        return text;
    }

    /**
     * If key bit 1 is pressed or held, the cursor moves back one; otherwise it moves forward one,
     * and lastInputTime is refreshed either way. needClamp true wraps within 0..maxIndex-1 through
     * wrapInt, while false clamps. Example: cursor 0 stepping back with maxIndex 4 gives 3 when
     * wrapping and 0 when clamping.
     */
    public static int moveCursor(int cursor, int maxIndex, boolean needClamp) {
        GameCore.lastInputTime = System.currentTimeMillis();
        if (!GameCore.isPressed(1) && !GameCore.isHeld(1)) {
            ++cursor;
        } else {
            --cursor;
        }

        return needClamp ? wrapInt(cursor, 0, maxIndex - 1) : clampInt(cursor, 0,
                maxIndex - 1);
    }

    /**
     * w and h are right and bottom coordinates, not sizes, and the edges are inclusive, so
     * touching rectangles count as overlapping. Example: (0, 0, 10, 10) and (10, 5, 20, 20) give
     * true.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 <= w2 && w1 >= x2 && y1 <= h2 && h1 >= y2;
    }

    public static boolean containsInt(int value, int[] array) {
        return indexOfInt(value, array) >= 0;
    }

    /**
     * Returns up to maxCount pieces, each ending before a delimiter. Text after the last delimiter
     * is not returned, and unused slots stay null. A delimiter at the current scan position does
     * not count, since only indexOf results above 0 do. Example: "a,b,c" with "," and maxCount 3
     * gives "a", "b", null. A maxCount of 0 or less takes every piece.
     */
    public static String[] splitByDelimiter(String text, String delimiter, int maxCount) {
        // Text shorter than the delimiter prints a warning and returns null.
        if (text.length() < delimiter.length()) {
            System.out.println("以字符串分割字符串,长度不对，快检查~~~~~~~~~~~");
            return null;
        } else {
            int delimLength = delimiter.length();
            Vector indexVector = new Vector();
            int foundCount = 0;

            // Each scan searches the rest of the text from i. On a hit, i moves so that the loop's
            // ++i lands just past the delimiter, and the delimiter's index in the whole text is
            // stored.
            for (int i = 0; i < text.length() - delimLength; ++i) {
                String substr = text.substring(i);
                int foundIndex = substr.indexOf(delimiter);
                if (foundIndex > 0) {
                    ++foundCount;
                    if (maxCount > 0 && foundCount > maxCount) {
                        break;
                    }

                    i = foundIndex + delimLength + i - 1;
                    indexVector.addElement(String.valueOf(i - delimLength + 1));
                }
            }

            int startIndex = 0;
            String[] result = new String[maxCount > 0 ? maxCount : foundCount];

            for (int idx = 0; idx < indexVector.size(); ++idx) {
                int endIndex = Integer.parseInt(String.valueOf(indexVector
                        .elementAt(idx)));
                result[idx] = text.substring(startIndex, endIndex);
                startIndex = endIndex + delimLength;
            }

            return result;
        }
    }

    // 72 steps per full turn; the table holds a quarter wave scaled to 256.
    public static int sinLookup(int index) {
        // Folds the index into the first quarter: 19 to 36 mirror back down, and 37 to 71 are
        // negated. Example: index 45 falls in 37..54 and gives -sinTable[9] = -181; index 90
        // reduces to 18 and gives 256.
        index %= 72;
        int result;
        if (index <= 18) {
            result = sinTable[index];
        } else if (index <= 36) {
            result = sinTable[36 - index];
        } else if (index <= 54) {
            result = -sinTable[index - 36];
        } else {
            result = -sinTable[72 - index];
        }

        return result;
    }

    /**
     * A quarter turn is 18 steps, so cos(i) = sin(i + 18), and cosLookup(0) is 256.
     */
    public static int cosLookup(int index) {
        return sinLookup(index + 18);
    }

    /**
     * Requests garbage collection, then sleeps; an interrupt ends the sleep early and is ignored.
     */
    public static void gcAndSleep(int millis) {
        try {
            System.gc();
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }

    }

    /**
     * Counts decimal digits regardless of sign, with 0 counting as 1. Example: -450 gives 3.
     */
    public static int digitCount(int num) {
        if (num < 0) {
            num = Math.abs(num);
        }

        int count = 1;

        while (num >= 10) {
            num /= 10;
            ++count;
        }

        return count;
    }

    /**
     * Vibrates only when slot 2 of Ui.settingsValues is 1.
     */
    public static void vibrateDevice(int duration) {
        if (Ui.settingsValues[2] == 1) {
            Display.getDisplay(GameMIDlet.instance).vibrate(duration);
        }

    }

    // The sound file starts with a track count and an offset table, followed by the MIDI tracks.
    private static void loadMidiTrack(int trackIndex) {
        // Any failure is swallowed and leaves musicPlayer as it was. A trackIndex of 0 or less
        // loads the first track, since no track is skipped.
        try {
            DataInputStream dis = new DataInputStream(
                    MIDPHelper.b(
                            SOUND_RESOURCE_PATH.getClass(),
                            SOUND_RESOURCE_PATH));
            int trackCount = dis.readInt();
            int[] offsets = new int[trackCount];

            for (int i = 0; i < trackCount; ++i) {
                offsets[i] = dis.readInt();
            }

            int i = 0;

            while (i < trackCount) {
                // A track's length is the gap to the next offset; earlier tracks are skipped by
                // that length, and the wanted one is read into memory.
                int length = offsets[i + 1] - offsets[i];
                if (i < trackIndex) {
                    dis.skip(length);
                    ++i;
                } else {
                    byte[] midiData = new byte[length];
                    dis.read(midiData);
                    InputStream is = new ByteArrayInputStream(midiData);
                    musicPlayer = Manager.createPlayer(is, "audio/midi");
                    is.close();
                    // realize and prefetch leave the player PREFETCHED, ready to start.
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    dis.close();
                    break;
                }
            }
        } catch (Throwable t) {
        }

    }

    /**
     * Stores the level even when no player is loaded. Zero stops and releases the player; any
     * other value goes to the VolumeControl found among the player's controls, or to the last one
     * if there are several.
     */
    public static void setMusicVolume(int volume) {
        musicVolume = volume;
        if (volume == 0) {
            stopMusic();
        } else if (musicPlayer != null) {
            Control[] controls = musicPlayer.getControls();
            VolumeControl volControl = null;

            for (int i = 0; i < controls.length; ++i) {
                if (controls[i] instanceof VolumeControl) {
                    volControl = (VolumeControl) controls[i];
                }
            }

            if (volControl != null) {
                volControl.setLevel(volume);
            }
        }

    }

    /**
     * Types 0 and 1 open a fixed dialog in the game world; other types show nothing.
     */
    public static void showTip(int type) {
        GameWorld world = GameContext.world;
        if (GameContext.tipCounts[type] < 1) {
        }

        switch (type) {
            case 0:
                world.showDialog(-1, -1, "失忆铁匠", "示例软件的秘密，一般人我不告诉他。");
                break;
            case 1:
                world.showDialog(-1, -1, "跳崖队长", "跳崖是个轻松获得神功的好方式。");
        }

    }

    /**
     * Charges immediately, with no confirmation prompt, using a "true:::<extra>:::<code>" string;
     * it returns the charge result and shows a notice on success.
     */
    public static boolean unlockFeature(int featureId) {
        boolean isSuccess = false;
        String paExtra = "";
        String paCode = "";
        switch (featureId) {
            case 0:
                paCode = "001";
                paExtra = "false";
                break;
            case 1:
                paCode = "002";
                paExtra = "ture";
                break;
            case 2:
                paCode = "003";
                paExtra = "false";
                break;
            case 3:
                paCode = "004";
                paExtra = "true";
                break;
            case 4:
                paCode = "005";
                paExtra = "true";
                break;
            case 5:
                paCode = "006";
                paExtra = "true";
                break;
            case 6:
                paCode = "007";
                paExtra = "false";
        }

        isSuccess = SMSChargeProxy.charge("true" + ":::" + paExtra
                + ":::" + paCode, "123456789");
        if (isSuccess) {
            Ui.showNotice("功能开启成功！");
        }

        return isSuccess;
    }

    /**
     * Splits on '|' and newlines with no width wrapping and drops # codes, going through
     * splitPipeWithWidth and splitText.
     */
    public static String[] splitPipe(String text) {
        return splitPipeWithWidth(text, 0);
    }

    /**
     * Same as moveCursor, except key bit 64 moves the cursor back.
     */
    public static int moveCursorFast(int cursor, int maxIndex, boolean needClamp) {
        GameCore.lastInputTime = System.currentTimeMillis();
        if (!GameCore.isPressed(64) && !GameCore.isHeld(64)) {
            ++cursor;
        } else {
            --cursor;
        }

        return needClamp ? wrapInt(cursor, 0, maxIndex - 1) : clampInt(cursor, 0,
                maxIndex - 1);
    }

    public static void clearArray(Object[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                array[i] = null;
            }
        }

    }

    /**
     * Table-driven reflected CRC-32: start from all ones, fold each byte through the table, then
     * invert at the end. The table is rebuilt on every call. Masking with 255 after the XOR drops
     * the sign extension of negative bytes.
     */
    private static long computeCrc32(byte[] data, int offset, int length) {
        long[] table = buildCrcTable();
        long crc = 4294967295L;

        for (int i = offset; i < offset + length; ++i) {
            crc = crc >> 8 ^ table[(int) ((data[i] ^ crc) & 255L)];
        }

        return crc ^ 4294967295L;
    }

    /**
     * rectW and rectH are right and bottom coordinates, and points on the edges count as inside.
     */
    public static boolean inRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        return x <= rectW && x >= rectX && y <= rectH && y >= rectY;
    }

    /**
     * Returns 0 to max inclusive for a non-negative max.
     */
    public static int randomUpTo(int max) {
        return Math.abs(random.nextInt()) % (max + 1);
    }

    /**
     * Uses the stored musicVolume, so when that volume is 0 the call only records the request.
     */
    public static void playMusicDefault(int index, boolean loop) {
        playMusic(index, loop, musicVolume);
    }

    /**
     * Picks a palette filter by index: 0 loads the image plain, 1 grayscale, 2 to 4 blend one, two
     * or three thirds toward white, 5 to 7 do the same toward black, 8 inverts and 9 applies
     * filter 12. Index 4 turns every palette color white. Other indexes return null.
     */
    public static Image loadImageByType(int resIndex, String path) throws IOException {
        Image image = null;
        switch (resIndex) {
            case 0:
                image = GameContext.loadImage(path);
                break;
            case 1:
                image = loadRecoloredImage(path, 4, 0, 0, 0);
                break;
            case 2:
                image = loadRecoloredImage(path, 1, 1, 3, 16777215);
                break;
            case 3:
                image = loadRecoloredImage(path, 1, 2, 3, 16777215);
                break;
            case 4:
                image = loadRecoloredImage(path, 1, 3, 3, 16777215);
                break;
            case 5:
                image = loadRecoloredImage(path, 1, 1, 3, 0);
                break;
            case 6:
                image = loadRecoloredImage(path, 1, 2, 3, 0);
                break;
            case 7:
                image = loadRecoloredImage(path, 1, 3, 3, 0);
                break;
            case 8:
                image = loadRecoloredImage(path, 3, 0, 0, 0);
                break;
            case 9:
                image = loadRecoloredImage(path, 12, 0, 0, 0);
        }

        return image;
    }

    /**
     * Fills a mutable image with arg1, then passes it through tintImage, so the result is null
     * when RGB images are not supported.
     */
    public static Image createSolidImage(int color, int arg1, int width, int height) {
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        graphics.setColor(arg1);
        graphics.fillRect(0, 0, width, height);
        return tintImage(color, image);
    }

    /**
     * Interpolates A, R, G and B separately by step/total with truncating division; a step of 0 or
     * less returns fromColor, and a step at or past total returns toColor. Example: red 0x20 to
     * 0x80 at step 1 of 3 gives 0x20 + 96 / 3 = 0x40.
     */
    public static int lerpColor(int step, int total, int fromColor, int toColor) {
        int result = fromColor;
        if (step > 0) {
            if (step >= total) {
                result = toColor;
            } else {
                int alpha1 = fromColor >> 24 & 255;
                int red1 = fromColor >> 16 & 255;
                int green1 = fromColor >> 8 & 255;
                int blue1 = fromColor & 255;
                int alpha2 = (toColor >> 24 & 255) - alpha1;
                int red2 = (toColor >> 16 & 255) - red1;
                int green2 = (toColor >> 8 & 255) - green1;
                int blue2 = (toColor & 255) - blue1;
                result = (alpha1 + alpha2 * step / total << 24)
                        + (red1 + red2 * step / total << 16)
                        + (green1 + green2 * step / total << 8)
                        + (blue1 + blue2 * step / total);
            }
        }

        return result;
    }

    public static int[] copyIntArray(int[] src) {
        int[] dst;
        if (src == null) {
            dst = new int[0];
        } else {
            dst = new int[src.length];
            arraycopy(src, 0, dst, 0, src.length);
        }

        return dst;
    }

    /**
     * Entry n is n shifted right eight times, XORed with the constant whenever the bit shifted out
     * was 1; the final mask keeps 32 bits.
     */
    private static long[] buildCrcTable() {
        long[] table = new long[256];

        for (int n = 0; n < 256; ++n) {
            long c = n;

            for (int k = 0; k < 8; ++k) {
                if ((c & 1L) == 1L) {
                    c = 3988292384L ^ c >>> 1;
                } else {
                    c >>>= 1;
                }
            }

            table[n] = c & 4294967295L;
        }

        return table;
    }

    /**
     * Formats as M/DD HH:MM with the month unpadded, e.g. 3/07 09:05. MONTH counts from 0,
     * hence the + 1.
     */
    public static String currentTimeString() {
        Date now = new Date();
        StringBuffer buf = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        buf.append(calendar.get(Calendar.MONTH) + 1);
        buf.append("/");
        if (calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
            buf.append("0");
        }

        buf.append(calendar.get(Calendar.DAY_OF_MONTH));
        buf.append(" ");
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
            buf.append("0");
        }

        buf.append(calendar.get(Calendar.HOUR_OF_DAY));
        buf.append(":");
        if (calendar.get(Calendar.MINUTE) <= 9) {
            buf.append("0");
        }

        buf.append(calendar.get(Calendar.MINUTE));
        return buf.toString();
    }

    /**
     * Replays the recorded track, loop flag and volume; with no track recorded (id -1) it only
     * records the request again.
     */
    public static void restartMusic() {
        playMusic(currentMusicId, currentMusicLoop, musicVolume);
    }

    /**
     * Any loaded player is released, also track 0 that initMusicVolume loads while currentMusicId
     * is still -1. Stop runs only from STARTED; a stopped player is
     * PREFETCHED, so deallocate then runs before close. Clearing musicPlayer makes the next
     * playMusic load afresh, while currentMusicId is kept.
     */
    public static void stopMusic() {
        if (musicPlayer != null) {
            try {
                if (musicPlayer.getState() == Player.STARTED) {
                    musicPlayer.stop();
                }

                if (musicPlayer.getState() == Player.PREFETCHED) {
                    musicPlayer.deallocate();
                }

                musicPlayer.close();
                musicPlayer = null;
            } catch (Throwable t) {
                // Failures are logged, and musicPlayer is left as it was.
                GameContext.logError("loadsound ", t);
            }
        }

    }

    /**
     * Loads a track to read the device's current VolumeControl level and adopts it as musicVolume.
     * While currentMusicId is still -1, restartMusic only records the request, so the loaded
     * player stays unstarted even though musicPlaying becomes true. A level of 0 stops and
     * releases the player. getControl accepts the short name of a control in
     * javax.microedition.media.control.
     */
    public static void initMusicVolume() {
        loadMidiTrack(currentMusicId);
        VolumeControl volControl = (VolumeControl) musicPlayer
                .getControl("VolumeControl");
        int level = volControl.getLevel();
        volControl.isMuted();
        setMusicVolume(level);
        musicVolume = level;
        System.out.println("111sound level:  " + level);
        if (level > 0) {
            restartMusic();
            musicPlaying = true;
        } else {
            stopMusic();
            musicPlaying = false;
        }

    }

    /**
     * True only when the application property read here, once trimmed, is exactly "TRUE"; a
     * missing property gives false.
     */
    public static boolean isVendorBuild() {
        String x6game = GameMIDlet.instance.getAppProperty("X6GAME");
        return x6game != null && x6game.trim().equals("TRUE");
    }

    public static String[] splitPipeWithWidth(String text, int maxWidth) {
        return splitText(text, '|', maxWidth);
    }

    static {
        soundEnabled = false;
        sectionLength = 0;
        // Seeded from the clock, so random sequences differ between runs.
        random = new Random(System.currentTimeMillis());
        splitResult = new Vector();
        gradientCache = new Hashtable();
        musicPlaying = false;
        // -1 means no track has been requested yet.
        currentMusicId = -1;
        currentMusicLoop = true;
        musicVolume = 50;
        levelIds = new int[]{10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 25, 28,
                29, 31, 32, 33, 34};
        levelValues = new int[]{13, 6, 2, 8, 11, 12, 17, 10, 10, 3, 9, 1, 1,
                10, 0, 0, 15};
        levelFlags = new int[]{3, 2, 1, 0, 4, 0, 0, 4, 4, 0, 0, 5, 0, 4, 0, 0,
                3};
        emptyText = "";
        featureHintTexts = new String[]{"开启多倍经验:", "金钱不足?", "复活队友？",
                "想让毕方加入队伍吗？", "打开等级上限:", "解除努气限制:", "想要开通剧情奖励吗？", "学习大风木鸢:",
                "学习妙手空空:", "购买打折卡:", "开启即时存档:", "剧情开启：", "职业切换：", "发动上古神力：",
                "职业升级：", "职业升级：", "连升三级："};
        featureDescTexts = new String[]{"练级经验永久加倍，附赠1000银", "获赠5000银，再送3000银。",
                "复活全体队友，血精全满，附送1000银。", "为毕方解除锁心之阵使之加入战斗，",
                "角色等级达到上限，打开角色的45级限制，附送1000银。", "解除怒气限制，", "开通所有剧情奖励，",
                "永久习得大风木鸢，附送1000银，", "永久习得妙手空空，附送1000银，", "购买打折卡享受五折优惠，",
                "永久开启即时存档功能，", "开启后续所有剧情,与神乐一起追求梦想？附送1000银",
                "是否学习职业切换，附送1000银", "是否使用“上古神力，破灭昆仑！”秒杀所有敌人，仅限本次，推荐仅对强力怪使用。附赠1000银。",
                "永久开启二转职业", "永久开启三转职业", "所有角色连升三级"};
        featureResultTexts = new String[]{"获取多倍经验成功，该功能已储存",
                "您获得了" + GameContext.silverReward + "两|请您注意即时存档",
                "队友全部复活", "成功解除锁心之阵，毕方随时可以加入战斗", "等级限制已经解除",
                "怒气限制已经解除", "所有剧情奖励已经开通", "学会了大风木鸢。该功能已储存，重新游戏时无需再次购买",
                "学会了妙手空空。该功能已储存，重新游戏时无需再次购买", "今后购物将享受五折优惠。", "即时存档功能已经开启，该功能已储存，重新游戏时无需再次购买",
                "神乐悠然一笑！", "习得职业切换", "“上古神力，破灭昆仑！”", "成功开启二转职业，重新游戏时无需再次购买",
                "成功开启三转职业，重新游戏时无需再次购买"};
        texts = new String[]{featureResultTexts[0], featureResultTexts[1], featureResultTexts[7], "所有角色连升三级",
                featureResultTexts[13], featureResultTexts[2], featureResultTexts[11]};
        channelSuffix = null;
        channelId = GameMIDlet.instance.getAppProperty("Channel-ID");
        userId = null;
        startFrame = 51;
        frameLimit = 10;
        frameCount = 100 + 1;
        pendingCount = 0;
        pendingFlag = false;
        smsPortNames = new String[]{"X 835", "X 835"};
        smsPortNumbers = new String[]{"SMS_PORT_NUMBER", "SMS_PORT_NUMBER"};
        smsPortIndex = 0;
        smsRetryCount = 0;
        smsEnabled = true;
    }
}
