/*
 * Drives the assessment screens against the stub backend. openAssessments fetches the list with
 * NHttpTask, waits for the asynchronous reply, parses it and passes it to ActivityAssessment as an
 * extra, the way the assessment tile does. The first test checks the listed entries and that
 * picking one starts ActivityAssessmentResult with that entry's result. The second follows a
 * picked entry into the result screen, checks its texts, and checks that the download button opens
 * the link once and is enabled again only after a pause and resume.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.Assessment;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LearningAssessmentTest extends BackendTest {

	/** The assessment screen as the assessment tile opens it, with the list that getAssessment returned. */
	private ActivityAssessment openAssessments() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous observer hand the reply body back to this method;
		// it stays null until OnComplete runs, which is exactly what the wait below polls for.
		final String[] body = { null };
		new NHttpTask(app, new AsyncHttpTask.MObserver() {
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				body[0] = new String(aResponse.Content());
			}

			public void OnCancelled(AsyncHttpTask aTask) {
			}
		}).getAssessment();
		// getAssessment answers asynchronously, so parsing must not start before OnComplete has
		// filled body[0].
		waitUntil(() -> body[0] != null);
		// The cast relies on parseListAssessment returning an ArrayList at runtime; it is then
		// passed as a Serializable extra.
		ArrayList<Assessment> list = (ArrayList<Assessment>) Assessment.parseListAssessment(body[0]);
		Intent i = new Intent(app, ActivityAssessment.class).putExtra(ActivityAssessment.EXTRA_ASSESSMENTS, list);
		return Robolectric.buildActivity(ActivityAssessment.class, i).setup().get();
	}

	@Test
	public void assessmentsAreListedAndAChosenOneOpensItsResult() throws Exception {
		ActivityAssessment a = openAssessments();
		ListView lv = (ListView) a.findViewById(R.id.lvAssessment);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Placement test", lv.getAdapter().getItem(0));
		// Position 1 is the second entry, whose result code A2+ differs from the first entry's B1,
		// so this proves that the clicked position chooses the result.
		shadowOf(lv).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityAssessmentResult.class.getName(), next.getComponent().getClassName());
		assertEquals("A2+", ((com.welranor.mydyned.model.AssessmentResult) next.getSerializableExtra(ActivityAssessmentResult.EXTRA_RESULT)).getCode());
	}

	@Test
	public void resultShowsMessageAndCodeAndDownloadOpensTheLinkOnce() throws Exception {
		ActivityAssessment list = openAssessments();
		shadowOf((ListView) list.findViewById(R.id.lvAssessment)).performItemClick(0);
		ActivityController<ActivityAssessmentResult> c = Robolectric.buildActivity(ActivityAssessmentResult.class,
				shadowOf(list).getNextStartedActivity()).setup();
		ActivityAssessmentResult a = c.get();
		assertEquals("You are ready for the B1 courses.", ((TextView) a.findViewById(R.id.txtMessage)).getText().toString());
		assertEquals("B1", ((TextView) a.findViewById(R.id.txtCode)).getText().toString());
		a.findViewById(R.id.btnDownload).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8080/reports/placement-1.pdf", view.getDataString());
		assertFalse(a.findViewById(R.id.btnDownload).isEnabled());
		// Pausing and resuming the same controller re-enables the button, so the one-open guard
		// lasts only while the screen stays in the foreground.
		c.pause().resume();
		assertTrue(a.findViewById(R.id.btnDownload).isEnabled());
	}
}
