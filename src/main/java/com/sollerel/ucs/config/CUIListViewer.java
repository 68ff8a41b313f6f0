/*
 * Lays out rows of text as a left-aligned table for the console. The constructor stores the header
 * row as the first row, and each addLine raises the per-column widths to the widest cell seen in
 * that column; getListViewString then pads every cell to its column width plus one space, and show
 * prints the result. Widths are counted in display cells, where a character that takes more than
 * one byte in the platform default charset counts as two.
 */
package com.sollerel.ucs.config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 텍스트 정렬을 수행하는 클래스
 */
public class CUIListViewer {
	//====================================================################====================================================//
	//====================================================#CONSTANT FIELD#====================================================//
	//====================================================################====================================================//
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	//====================================================################====================================================//
	//====================================================##MEMBER FIELD##====================================================//
	//====================================================################====================================================//
	private ArrayList<String[]> m_List = new ArrayList<String[]>();
	/**
	 * Display width per column index, kept as the maximum over the header and all added rows; its
	 * length is that of the longest row seen so far.
	 */
	private int[] m_ColumnLengths;
	
	//====================================================################====================================================//
	//======================================================#CONSTRUCTOR#=====================================================//
	//====================================================################====================================================//
	/**
	 * CUIListViewer 인스턴스를 생성한다
	 * @param inColumns 인스턴스가 가져야할 열들 목록
	 */
	public CUIListViewer(String... inColumns) {
		// The header array itself is stored as row 0 and rendered like any other row; a null
		// header counts as width 0.
		m_ColumnLengths = new int[inColumns.length];
		m_List.add(inColumns);

		for (int i = 0; i < inColumns.length; i++) {
			if (inColumns[i] == null) {
				// null 이면 예외없이 처리 한다.
				m_ColumnLengths[i] = 0;
			}
			else {
				m_ColumnLengths[i] = getLengthByFullHalf(inColumns[i]);
			}
		}
	}
	
	//====================================================################====================================================//
	//==========================================================#API#==========================================================//
	//====================================================################====================================================//
	/**
	 * 새로운 라인을 인스턴스에 추가한다
	 * @param inColumns
	 */
	public void addLine(String... inColumns) {
		if (inColumns.length > m_ColumnLengths.length) {
			// A row longer than any earlier one extends the width array; the new slots start at 0
			// and are raised by the loop below.
			m_ColumnLengths = Arrays.copyOf(m_ColumnLengths, inColumns.length);
		}
		
		m_List.add(inColumns);

		for (int i = 0; i < inColumns.length; i++) {
			if (inColumns[i] == null) {
				continue;
			}
		
			int tmpColumnLength = getLengthByFullHalf(inColumns[i]);

			if (m_ColumnLengths[i] < tmpColumnLength) {
				m_ColumnLengths[i] = tmpColumnLength;
			}
		}
	}
	
	/**
     * 콘솔 viewer를 String 형태로 얻어낸다
     */
	public String getListViewString() {
		StringBuilder tmpResult = new StringBuilder();

		for (String[] tmpColumns : m_List) {
			for (int i = 0; i < tmpColumns.length; i++) {
				// Null cells are printed as empty strings padded to the column width.
				String tmpColumn = "";

				if (tmpColumns[i] != null) {
					tmpColumn = tmpColumns[i];
				}
			
				// Padding is the column width minus this cell's width plus one, so every cell ends
				// with at least one space. Example: width 5 and cell "No." give 5 - 3 + 1 = 3
				// spaces.
				int tmpAppendLength = m_ColumnLengths[i] - getLengthByFullHalf(tmpColumn) + 1;
				tmpResult.append(tmpColumn);
				tmpResult.append(String.format("%-" + tmpAppendLength + "s", ""));
			}
		
			tmpResult.append(LINE_SEPARATOR);
		}
		return tmpResult.toString();
	}

	/**
     * viewer의 내용을 콘솔에 출력한다. (출력후 행바꿈을 하지 않는다)
     */
	public void show() {
		show(false);
	}
	
	public void show(boolean inAppendNewLine) {
		if (inAppendNewLine) {
		    System.out.println(getListViewString());
		}
		else {
	        System.out.print(getListViewString());
		}
	}
	
	//====================================================################====================================================//
	//=======================================================#INTERNAL#=======================================================//
	//====================================================################====================================================//
	private int getLengthByFullHalf(String inValue) {
		int tmpResult = 0;

	    // Steps by code point rather than by char, so a surrogate pair is measured once.
	    for (int i = 0; i < inValue.length(); i = inValue.offsetByCodePoints(i, 1)) {
	    	// Each code point is encoded alone with the default charset; one byte counts as one
	    	// cell and anything longer as two, so "ab" gives 2 and a single two-byte character
	    	// also gives 2.
	    	if (String.valueOf(Character.toChars(inValue.codePointAt(i))).getBytes().length <= 1) {
	    		tmpResult++;
	    	}
	    	else {
	    		tmpResult += 2;
	    	}
	    }

		return tmpResult;
	}
}
