/*
 * Streams drone control frames over UDP roughly every 20 ms until cancelled. Each pass reads the
 * current values of two rockers, three trim views and an optional track view. It also packs flag
 * fields that other callers change through the setters and the loop rereads on every pass. It then
 * appends a checksum and hands the frame to the application's writeUDPCmd. The expected order is:
 * construct with the views, start(), adjust flags while running, then cancel().
 */
package com.galvovo.hs.thread;

import com.valdelix.baselibrary.connect.DeviceProtocol;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.galvovo.hs.app.MyApplication;
import com.galvovo.hs.widet.TelloRockerView;

public class SendControlThread extends Thread {
    private TelloRockerView powerRv;
    private TelloRockerView directionRv;
    private VerticalTrimView upDownVtv;
    private TrimView leftRightHtv;
    private TrimView rotateHtv;
    private TrackView mTrackView;
    /**
     * Flag fields packed into cmd[9] and cmd[6]; each is shifted into its bit, so values other
     * than 0 or 1 would spill into neighbouring bits.
     */
    private int speedValue = 0;
    private int stopValue = 0;
    private int toFlyValue = 0;
    private int toLandValue = 0;
    private int goBackValue = 0;
    private int noHeadValue = 0;
    private int calibrationValue = 0;
    private int rollValue = 0;

    /**
     * When true, the roles of the two rockers' Y axes in cmd[2] and cmd[4] are swapped.
     */
    private boolean reverseHand = false;
    private boolean isRun = true;

    public SendControlThread(TelloRockerView pRocker,
                             TelloRockerView direction,
                             VerticalTrimView trimView,
                             TrimView rotateTv,
                             TrimView leftRightTv,
                             TrackView trackView) {
        powerRv = pRocker;
        directionRv = direction;
        upDownVtv = trimView;
        rotateHtv = rotateTv;
        leftRightHtv = leftRightTv;
        mTrackView = trackView;
    }


    @Override
    public void run() {
        while (isRun) {
            byte[] cmd = new byte[DeviceProtocol.FRAME_LENGTH];

            cmd[0] = DeviceProtocol.FRAME_HEAD;
            cmd[1] = 8;

            if (reverseHand) {
                // Inverted and doubled: a Y value of 27 gives (127 - 27) * 2 = 200, which wraps to
                // the signed byte -56 but is sent as 0xC8.
                cmd[2] = (byte) ((127 - directionRv.getYV()) * 2);
            } else {
                cmd[2] = (byte) ((127 - powerRv.getYV()) * 2);
            }

            cmd[3] = (byte) powerRv.getXV();

            if (reverseHand) {
                cmd[4] = (byte) powerRv.getYV();
            } else {
                cmd[4] = (byte) directionRv.getYV();
            }

            // 轨迹视图可见时由轨迹视图代替摇杆
            if (ViewUtils.isVisible(mTrackView)) {
                if (reverseHand) {
                    cmd[2] = (byte) (mTrackView.getYV() * 2);
                } else {
                    cmd[4] = (byte) (127 - mTrackView.getYV());
                }
            }

            if (ViewUtils.isVisible(mTrackView)) {
                cmd[5] = (byte) (mTrackView.getXV());
            } else {
                cmd[5] = (byte) directionRv.getXV();
            }

            cmd[6] = (byte) rotateHtv.getPosition();
            // The top bit is always set; with calibrationValue 1, bit 6 is added too, so position
            // 16 becomes 0x10 | 0x80 | 0x40 = 0xD0.
            cmd[6] = (byte) (cmd[6] | 0x80);
            cmd[6] = (byte) (cmd[6] | (calibrationValue << 6));

            // Vertical trim is inverted, so position 0 sends the maximum and the maximum sends 0.
            cmd[7] = (byte) (upDownVtv.getMax() - upDownVtv.getPosition());
            cmd[8] = (byte) leftRightHtv.getPosition();

            // 标志位: 速度(bit0-1) roll(bit2) 返航(bit3) 无头(bit4) 停止(bit5) 起飞(bit6) 降落(bit7)
            cmd[9] = (byte) speedValue;
            cmd[9] = (byte) (cmd[9] | (rollValue << 2));
            cmd[9] = (byte) (cmd[9] | (goBackValue << 3));
            cmd[9] = (byte) (cmd[9] | (noHeadValue << 4));
            cmd[9] = (byte) (cmd[9] | (stopValue << 5));
            cmd[9] = (byte) (cmd[9] | (toFlyValue << 6));
            cmd[9] = (byte) (cmd[9] | (toLandValue << 7));

            // 校验和: 0xff 减去 cmd[1..9] 之和
            int sum = 0;
            // Sums every byte between the head and the final checksum slot. Java bytes are signed,
            // but masking with 0xff keeps the result modulo 256: for example, a sum of 300 becomes
            // 44, and 255 - 44 = 211 is stored.
            for (int i = 1; i < cmd.length - 1; i++) {
                sum += cmd[i];
            }
            sum &= 0xff;
            sum = 0xff - sum;
            cmd[cmd.length - 1] = (byte) sum;

            MyApplication.getInstance().writeUDPCmd(cmd);

            // Sleep sets the send rate; an interrupt from cancel lands here, is printed, and the
            // loop then sees isRun false and exits.
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing the flag alone could leave the thread waiting out a sleep; the interrupt wakes it
     * at once.
     */
    public void cancel() {
        isRun = false;
        interrupt();
    }

    public void setSpeedValue(int speedValue) {
        this.speedValue = speedValue;
    }

    public void setStopValue(int stopValue) {
        this.stopValue = stopValue;
    }

    public void setToFlyValue(int toFlyValue) {
        this.toFlyValue = toFlyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setGoBackValue(int goBackValue) {
        this.goBackValue = goBackValue;
    }

    public void setNoHeadValue(int noHeadValue) {
        this.noHeadValue = noHeadValue;
    }

    public int getSpeedValue() {
        return speedValue;
    }

    public int getNoHeadValue() {
        return noHeadValue;
    }

    public int getCalibrationValue() {
        return calibrationValue;
    }

    public void setCalibrationValue(int calibrationValue) {
        this.calibrationValue = calibrationValue;
    }

    public int getStopValue() {
        return stopValue;
    }

    public void setReverseHand(boolean reverseHand) {
        this.reverseHand = reverseHand;
    }
}
