/*
 * Keeps list elements as serialized files on disk, one element for each index. Under the root
 * folder each index has a subfolder named with the index padded to five digits, and that subfolder
 * holds one file named with the element's GUID. size counts the root's entries, and get
 * deserializes the first file in the index's subfolder, caching the last index read. Inserting and
 * removing shift later elements by renaming their subfolders up or down by one. Elements must
 * implement GUIDInterface, since both addFile and indexOf cast to it.
 */
package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * @param <E>
 */
public class SerializedList<E> implements List<E>, Serializable {

	private File folder;
	
	private static final long serialVersionUID = 24543054048325854L;

	/**
	 * Cache of the last read element; any add or remove sets lastIndex to -1 because the indices
	 * shift.
	 */
	private int lastIndex = -1;
	
	private E lastObject;
	
	/**
	 * Necessario que o primeiro parametro seja uma folder. Este objeto não poderá ter seu conteudo alterado manualmente.
	 */
	public SerializedList(File folder) {
		this.folder = folder;
		if(!folder.exists())
			folder.mkdirs();
	}
	
	public boolean addAll(Collection<? extends E> arg0) {
		return false;
	}

	public boolean add(E element) {
		// Appends by writing into the next free index folder, whose number equals the current
		// size.
		addFile(element, size());
		return true;
	}

	/**
	 * For example, 7 becomes "00007". Grouping size 0 keeps separators out, and the padding lets
	 * Arrays.sort on file names match numeric order up to 99999.
	 */
	private static String formatIndex(int index){
		DecimalFormat formatter = new DecimalFormat();
		formatter.setGroupingSize(0);
		formatter.setMinimumIntegerDigits(5);
		return formatter.format(index);
	}
	
	public void clear() {
		int index = size(); 
		
		// Removing from the end means no later folders need renaming.
		while(--index >= 0){
			remove(index);
		}
	}

	public boolean contains(Object GUIDObject) {
		return indexOf(GUIDObject) != -1;
	}

	public Iterator<E> iterator() {
		return null;
	}

	public boolean remove(Object GUIDObject) {
		return remove(indexOf(GUIDObject)) != null;
	}

	
	public E get(int index) {
		return getFile(index);
	}


	private E getFile(int index) {
		if(index == lastIndex)
			return lastObject;
		// lastIndex is set before the read, so a failed read caches null for this index until the
		// next add or remove.
		lastIndex = index;
		
		FileInputStream fis = null;
		try{
			File file = getIndexFile(index);
			if(file != null){
				fis = new FileInputStream(file);
				ObjectInputStream in = null;
				Object loadedObject = null;
				try{
					in = new ObjectInputStream(fis);
					loadedObject = in.readObject();
				}catch(Exception e){
					throw e;
				}finally{
					if(in != null){
						in.close();
					}
					if(fis != null){
						fis.close();
						fis = null;
					}
				}
				lastObject = (E)loadedObject;
				return (E)loadedObject;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		lastObject = null;
		return null;
	}
	
	
	private boolean addFile(Object object, int index){
		lastIndex = -1;
		try{
			File folder = getIndexFolder(index);  
			if(!folder.exists())
				folder.mkdirs();
			// The file name is the GUID, which indexOf later compares without deserializing.
			String path = folder.getAbsolutePath() + File.separatorChar + ((GUIDInterface)object).getGUID();
			File targetFile = new File(path);
			FileOutputStream fos = new FileOutputStream(targetFile);
			ObjectOutputStream out = null;    
			try {
				out = new ObjectOutputStream(fos);
				out.writeObject(object);
				return true;
			} catch(Exception e) {     
				throw e;
			} finally {    
				if (out != null) { out.close(); }   
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	private File getIndexFolder(int index){
		return new File(folder.getAbsolutePath() + File.separatorChar + formatIndex(index));
	}
	
	private boolean removeFile(int index){
		lastIndex = -1;
		// The folder is deleted after its file because File.delete removes only empty directories.
		File indexFile = getIndexFile(index);
		if(indexFile != null)
			indexFile.delete();
		File indexFolder = getIndexFolder(index);
		// getIndexFolder always returns a new File, so this branch is always taken.
		if(indexFolder != null){
			indexFolder.delete();
			return true;
		}else
			return false;
	}
	
	private File getIndexFile(int index){
		File folder = getIndexFolder(index);
		File []files = folder.listFiles();
		// Only the first entry is read; each folder is expected to hold one file.
		if(files.length > 0)
			return files[0];
		return null;
	}

	public int indexOf(Object GUIDObject) {
		// Matches by folder content name, so no element is deserialized during the search.
		for(int index = 0, size = size(); index < size; index++)
			if(getIndexFile(index).getName().equals(((GUIDInterface)GUIDObject).getGUID()))
				return index;
		return -1;
	}

	public E remove(int index) {
		E removed = index >= 0 ? getFile(index) : null;
		if(index >= 0 && removeFile(index)){
			lastIndex = -1;
			// After the deletion the sorted list starts at the removed index's successor. For
			// example, removing 1 from 00000, 00001 and 00002 leaves 00000 and 00002, and 00002 is
			// renamed to 00001.
			File[] files = folder.listFiles();
			Arrays.sort(files);
			if(index < size()){
			for(int i = index; i < files.length; i++)
				files[i].renameTo(new File(files[i].getParent() + File.separatorChar + formatIndex(Integer.parseInt(files[i].getName()) - 1)));
			}
		}
	return removed;
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}

	public int lastIndexOf(Object GUIDObject) {
		return -1;
	}

	public int size() {
		if(folder.list() != null)
			return folder.list().length;
		else
			return 0;
	}
	
	public void add(int index, Object element) {
			File files[] = this.folder.listFiles();
			Arrays.sort(files);
			// Renames from the last folder down to index, so each rename targets a name already
			// vacated. For example, inserting at 1 into 00000 and 00001 moves 00001 to 00002 and
			// then writes into 00001.
			int i = files.length - 1;
			File file;
			while(i >= index){
				file = new File(files[i].getParent() + File.separatorChar + formatIndex(Integer.parseInt(files[i].getName()) + 1));
				files[i].renameTo(file);
				i--;
			}
			addFile(element, index);
	}
	
	public boolean addAll(int index, Collection<? extends E> c) {
		return false;
	}

	public boolean containsAll(Collection<?> c) {
		return false;
	}

	public Object[] toArray() {
		return null;
	}

	public <T> T[] toArray(T[] a) {
		return null;
	}

	public boolean removeAll(Collection<?> c) {
		return false;
	}

	public ListIterator<E> listIterator() {
		return null;
	}

	public ListIterator<E> listIterator(int index) {
		return null;
	}

	public boolean retainAll(Collection<?> c) {
		return false;
	}  

	public E set(int index, E element) {
		return null;
	}

	public List<E> subList(int fromIndex, int toIndex) {
		return null;
	}
}
