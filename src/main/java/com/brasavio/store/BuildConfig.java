package com.brasavio.store;

public final class BuildConfig {
}
