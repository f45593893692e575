/*
 * Runs WordReader over a file and records one string per reported word: the word, line,
 * currLineOffset, wordStart and wordEnd, separated by spaces. Any posted message fails at once
 * through Assert.fail.
 */
package com.ellelia.html;

import com.ellelia.util.Message;
import com.ellelia.util.MessageStrategy;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import junit.framework.Assert;

class WordReaderRecorder extends WordReader implements MessageStrategy {

	Vector results;

	WordReaderRecorder() {
		super(null);
		errors=this;
		processAltAttribute=true;
	}

	public void post(Message m) {
		Assert.fail();
	}

	public void doWord(StringBuffer word) {
		results.add(word+" "+line+" "+currLineOffset+" "+wordStart+" "+wordEnd);
	}

	/**
	 * results is replaced on each call, so the returned Vector holds only this file's words.
	 */
	Vector test(File name) throws IOException, InterruptedException {
		results=new Vector();
		processWords(new FileReader(name),name.getName());
		return results;
	}
}
