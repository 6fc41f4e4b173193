package com.belroria.blue.activity.about;

public class ClusterAboutActivity extends android.support.v7.app.AppCompatActivity {
}
