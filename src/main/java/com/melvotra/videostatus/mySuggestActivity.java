/*
 * Collects a text suggestion and stores it in Firebase Realtime Database under the "suggestion"
 * node. onCreate styles the toolbar and enables up navigation, which onSupportNavigateUp routes to
 * back. On each button tap, the code makes a push key under that node, checks the text and writes
 * it as that key's value.
 */
package com.melvotra.videostatus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class mySuggestActivity extends AppCompatActivity {

    Toolbar toolbar;
    Button materialButton;
    EditText editText;
    DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        // Sets three support action bar flags to true before use.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        editText = findViewById(R.id.textInputEditText);
        materialButton = findViewById(R.id.materialButton);
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                databaseReference = FirebaseDatabase.getInstance().getReference().child("suggestion");
                // push() makes a new unique key on every tap, even when the text is then rejected;
                // only the key is used here, and nothing is written until setValue.
                String uid = databaseReference.push().getKey();


                String title = editText.getText().toString();

                // Text shorter than three characters, including empty text, gets an error on the
                // field: "ab" is rejected and "abc" is stored.
                if (title.equals("") || title.length() < 3) {
                    editText.setError("Enter Text First");
                } else {

                    // The write's result is not awaited, so the field clears and the toast appears
                    // at once, whether or not the write later succeeds.
                    databaseReference.child(uid).setValue(title);
                    editText.setText("");
                    Toast.makeText(mySuggestActivity.this, "Your Suggestion is Submitted", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
