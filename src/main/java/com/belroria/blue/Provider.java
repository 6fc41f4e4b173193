package com.belroria.blue;

public class Provider {
}
