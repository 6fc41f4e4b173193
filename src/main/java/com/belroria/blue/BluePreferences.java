package com.belroria.blue;

public class BluePreferences {
}
