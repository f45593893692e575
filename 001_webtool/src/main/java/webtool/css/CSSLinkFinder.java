/*
 * Finds links in CSS by running CSSDataReader with its action callback overridden, cleaning each
 * reported string and passing it to a LinkConsumer as an OtherLink. Every process overload ends in
 * the Reader variant, while processFragment uses parseFragment instead. The consumer is held in a
 * field only while a parse runs. An InterruptedException raised by the consumer inside the
 * callback is stored and rethrown after parsing returns.
 */
package webtool.css;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import webtool.link.LinkConsumer;
import webtool.link.LinkReader;
import webtool.link.OtherLink;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;

public class CSSLinkFinder implements LinkReader{
	private static final String NL_TEXT_CSS="text/css";
	private static final String NL_URL="url(";

	LinkConsumer consumer;
	InterruptedException ex=null;
	
	/**
	 * The callback cannot throw InterruptedException, so the exception is kept in ex; a later one
	 * overwrites an earlier one.
	 */
	public void action(String s){
		try{
			consumer.useLink(prepareLink(s),OtherLink.type);
		}catch(InterruptedException e){
			ex=e;
		}
	}

	public boolean appliesTo(MIMEType type){
		if(type!=null){
			String s=type.toString();
			// Matches any type string that starts with text/css, so a type followed by parameters
			// still matches; null is refused.
			return s.startsWith(NL_TEXT_CSS);
		}else{
			return false;
		}
	}

	public boolean appliesTo(WebItem item){
		return appliesTo(item.getMIMEType());
	}

	public void process(LinkConsumer consumer, DataProvider provider) 
		throws InterruptedException, IOException
    {
		// The provider is asked for its reader with a null batch context.
		process(consumer, provider.getIdentifier(),
			provider.getReader(null));
	}

	public void process(LinkConsumer consumer,
		 Object unusedSource, String name,
		 java.io.InputStream in, String encoding)
		throws InterruptedException, IOException
	{
		process(consumer, name,
			FileUtil.createReader(in, encoding));
	}
	/**
	 * Parser line at the most recent link, copied inside the callback.
	 */
	private int  line ;

	public int getLine(){
      return line;
	}

	public void process(LinkConsumer consumer, String name, Reader reader )
		throws InterruptedException, IOException
	{
		this.consumer=consumer;
		
		CSSDataReader parser = new CSSDataReader(App.getApp()){
			public void action(String url) {
				CSSLinkFinder.this.line = getLine();
				CSSLinkFinder.this.action(url);
			}
		};
		parser.parse(reader, name);

		this.consumer=null;

		if(ex!=null){
			// The exception is cleared before rethrowing, so the next parse starts without it.
			Exception propagate=ex;
			ex=null;
			throw ((InterruptedException)propagate);
		}
	}

	public void process(LinkConsumer consumer,
		String name, String str )
		throws InterruptedException, IOException
	{
		process(consumer, name,
			new StringReader(str));
	}

	public void processFragment( LinkConsumer consumer,
		String name, String buffer )
		throws InterruptedException, IOException
	{
		this.consumer=consumer;
		
		CSSDataReader parser=new CSSDataReader(App.getApp()){
			public void action(String url) {
				CSSLinkFinder.this.line = getLine();
				CSSLinkFinder.this.action(url);
			}
		};
		parser.parseFragment(buffer);

		this.consumer=null;

		if(ex!=null){
			Exception propagate=ex;
			ex=null;
			throw ((InterruptedException)propagate);
		}
	}
	
	/**
	 * Strips a url( ... ) wrapper matched case-insensitively, then one pair of single quotes, then
	 * one pair of double quotes. For example, URL('a.png') becomes 'a.png' and then a.png.
	 */
	private String prepareLink(String s){
		if(s.toLowerCase().startsWith(NL_URL) && s.endsWith(")")){
			s=s.substring(NL_URL.length(), s.length()-1);
		}

		if(s.length()==0){
			return s;
		}

		if(s.charAt(0)=='\''
		&& s.charAt(s.length()-1)=='\''){
			s=s.substring(1, s.length()-1);
		}
		if(s.length()==0){
			return s;
		}

		if(s.charAt(0)=='"'
		&& s.charAt(s.length()-1)=='"'){
			s=s.substring(1, s.length()-1);
		}
		
		return s;
	}
}
