package com.belroria.blue.activity.misc;

public class Attachment {
}
