package com.dortera.transo.msg.content;

import com.dortera.transo.msg.content.element.Text;

public class NodeTokenizer implements Constants {
	private String mSource;
	private int mCurLoc = 0;
	
	public NodeTokenizer(String content){
		this.mSource = content;
	}
	
	/**
	 * Each call gives the plain text before the next tag as Text, or cuts from the next '['
	 * through the ']' of the next closing tag, leaving out that ']'. Example: ab[txt]a[/txt]xyz
	 * gives Text ab, then the txt node, then Text xyz, then null.
	 */
	public Node nextNode(){
		final String content = this.mSource;
		if(this.mCurLoc >= content.length())
			return null;
		
		int s = content.indexOf(Constants.REGION_START, this.mCurLoc);
		if(s >= 0){
			int end = content.indexOf(Constants.REGION_START + Constants.SLASH, s);
			if(end >= 0){
				end = content.indexOf(Constants.REGION_END, end);
				if(end >= 0){
					if(s > this.mCurLoc){
						Text e = new Text(content.substring(this.mCurLoc, s));
						this.mCurLoc = s;
						return new Node(e);
					}
					String _content = content.substring(s, end);
					this.mCurLoc = end + 1;
					return Node.parse(_content);
				}
			}
		}
		
		// no complete tag left: the rest becomes plain text
		Text e = new Text(content.substring(this.mCurLoc));
		// Parks the cursor at the end, so the next call returns null.
		this.mCurLoc = content.length();
		return new Node(e);
	}
	
	public void reset(){
		this.mCurLoc = 0;
	}
}
