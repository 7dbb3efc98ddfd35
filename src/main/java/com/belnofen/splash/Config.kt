package com.belnofen.splash

import java.io.Serializable

/**
 * The "Config" row read at startup. It travels to ContentActivity as a Serializable extra, which
 * loads url.
 */
class Config(val url: String, val show: Boolean, val showNav: Boolean) : Serializable
