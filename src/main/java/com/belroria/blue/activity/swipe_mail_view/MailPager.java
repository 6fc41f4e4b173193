package com.belroria.blue.activity.swipe_mail_view;

public class MailPager extends android.support.v4.view.ViewPager {
}
