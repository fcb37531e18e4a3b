package com.galvovo.hs.utils;

/**
 * 语音指令. The names are the keys of the command words file.
 */
public enum VoiceEnum {
    FOR_WARD, BACK_WARD, LEFT, RIGHT, FLY, LAND, STOP
}
