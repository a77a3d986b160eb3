package com.example.plant_garden

import android.content.Context

/**
 * Factory for the "listTile" ad id: the tab bar factory's assets and rules, in the list tile layout.
 */
class ListTileNativeAdFactory(context: Context) :
    TabbarNativeAdFactory(context, R.layout.list_tile_native_ad)
