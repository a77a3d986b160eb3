// Stand-in for the Flutter engine (the host program, not rebuilt): it holds the plugins added to it,
// by class, and the Dart executor whose messenger plays the Dart side.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Takes no Context, unlike Flutter's FlutterEngine constructor.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
    val plugins = HashMap<Class<*>, Any>()
}
