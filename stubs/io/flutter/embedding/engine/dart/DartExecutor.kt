// Stand-in for the Flutter engine's DartExecutor (the host program, not rebuilt): no Dart runs, it
// only holds the messenger between the app and the Dart side.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

/**
 * Built without the FlutterJNI and AssetManager that Flutter's takes.
 */
class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
