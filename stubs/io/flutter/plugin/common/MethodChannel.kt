// Stand-in for Flutter's platform channels (the host program, not rebuilt). There is no codec:
// calls and answers pass between the app and the Dart side as they are, through the messenger.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    /**
     * Gives null when arguments is not a map, where Flutter's MethodCall throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Lacks error(), which Flutter's MethodChannel.Result also declares.
     */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.sentToDart.getOrPut(name) { mutableListOf() }.add(MethodCall(method, arguments))
    }
}

class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** What the app invoked toward Dart, by channel, kept for the Dart side as Flutter buffers it. */
    val sentToDart = HashMap<String, MutableList<MethodCall>>()

    /** The Dart side calls [method] on [channel]; a channel without a handler answers notImplemented. */
    fun callFromDart(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), reply) ?: reply.notImplemented()
        return reply
    }

    /** What the handler answered. */
    class Reply : MethodChannel.Result {
        var value: Any? = null
        var notImplemented = false

        override fun success(result: Any?) { value = result }
        override fun notImplemented() { notImplemented = true }
    }
}
