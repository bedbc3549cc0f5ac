package cn.torvenia.app.ui.custom.sound;

/**
 * 录音播放组件. 调用方(旧版爆料、直播页)只创建它, 播放用的是自己的 MediaPlayer.
 */
public class PlayerSound {
}
