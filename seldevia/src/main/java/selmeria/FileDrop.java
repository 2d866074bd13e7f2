/*
 * Attaches drop targets to a component and to each child it contains when constructed, accepting
 * copy drags that offer either a Java file list or a text/uri-list. dragEnter and dragExit tell
 * the Listener when an acceptable drag starts or leaves. drop reads the Java file list first and
 * falls back to parsing the URI list. It then always calls filesDragged(false), and calls
 * filesDropped only when at least one file was obtained.
 */
package selmeria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public final class FileDrop extends DropTargetAdapter
{
	public static Color defaultBorderColor = new Color(96, 96, 255);

	// Linux file managers hand over a list of URIs instead of a java file list
	private static DataFlavor uriListFlavor;
	static
	{
		try
		{
			uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	public interface Listener
	{
		public void filesDragged(boolean enter);
		public void filesDropped(File[] files);
	}

	private Listener mListener;

	public FileDrop(Component c, Listener listener)
	{
		mListener = listener;
		setDropTarget(c);
	}

	// the component and its children (e.g. a hint label) all take the drop
	private void setDropTarget(Component c)
	{
		// The final true makes the target active; every component gets its own DropTarget sharing
		// this adapter, so drags over any child reach the same listener.
		new DropTarget(c, DnDConstants.ACTION_COPY, this, true);
		if (c instanceof Container)
		{
			Component[] children = ((Container)c).getComponents();
			for (int i = 0; i < children.length; i++)
			{
				setDropTarget(children[i]);
			}
		}
	}

	public final void dragEnter(DropTargetDragEvent e)
	{
		if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || e.isDataFlavorSupported(uriListFlavor))
		{
			e.acceptDrag(DnDConstants.ACTION_COPY);
			mListener.filesDragged(true);
		}
		else
		{
			e.rejectDrag();
		}
	}

	public final void dragExit(DropTargetEvent e)
	{
		mListener.filesDragged(false);
	}

	public final void drop(DropTargetDropEvent e)
	{
		File[] files = null;
		// The drop is accepted before any data is read; dropComplete later reports success
		// whenever a list was parsed, even an empty one.
		e.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable t = e.getTransferable();
		try
		{
			List<?> list = (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor);
			files = list.toArray(new File[list.size()]);
		}
		catch (Exception ex)
		{
			// no file list, or Java could not convert the uri list (e.g. a comment line in it)
			try
			{
				files = getFiles((String)t.getTransferData(uriListFlavor));
			}
			catch (Exception ex2)
			{
				files = null;
			}
		}
		e.dropComplete(files != null);
		// Runs on every drop, successful or not, so the listener can clear its drag feedback.
		mListener.filesDragged(false);
		if ((files != null) && (files.length > 0))
		{
			mListener.filesDropped(files);
		}
	}

	// text/uri-list: one URI a line, lines starting with '#' are comments
	private static File[] getFiles(String uriList)
	{
		Vector<File> v = new Vector<File>();
		// Using CR and LF as delimiters means CRLF pairs yield no empty tokens;
		// "#c\r\nfile:/tmp/a.txt\r\n" gives one File, /tmp/a.txt.
		StringTokenizer st = new StringTokenizer(uriList, "\r\n");
		while (st.hasMoreTokens())
		{
			String s = st.nextToken().trim();
			if ((s.length() > 0) && !s.startsWith("#"))
			{
				try
				{
					// Lines that are not absolute file URIs throw and are skipped, so the array
					// can be empty.
					v.addElement(new File(new URI(s)));
				}
				catch (Exception ex)
				{
				}
			}
		}
		File[] files = new File[v.size()];
		v.copyInto(files);
		return files;
	}
}
