package com.belnofen.splash

object AppConfig {
    /**
     * Message received broadcast action
     */
    var MESSAGE_RECEIVED_ACTION = "action_jpush_message"
    /**
     * Store messages to key value pairs
     */
    var MESSAGE_RECEIVED_KEY = "key_jpush_message"

    var LEAN_CLOUD_APP_ID = "YOUR_LEAN_CLOUD_APP_ID"

    var LEAN_CLOUD_APP_KEY = "YOUR_LEAN_CLOUD_APP_KEY"

    /**
     * Object id of the row in the LeanCloud "Config" table read at startup.
     */
    var LEAN_CLOUD_OBJECT_ID = "5ab661b0ac502e57c94c6190"

}
