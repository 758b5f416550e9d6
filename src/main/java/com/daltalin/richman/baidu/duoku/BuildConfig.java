package com.daltalin.richman.baidu.duoku;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
