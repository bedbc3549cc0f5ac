package cn.torvenia.app.ui.push;

public class PushConfig {
}
