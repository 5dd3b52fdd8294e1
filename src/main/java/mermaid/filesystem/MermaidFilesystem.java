package mermaid.filesystem;

import android.content.res.AssetManager;
import android.os.Environment;

import com.telrafen.destroy.Debug;
import com.telrafen.destroy.DestroyActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HashMap;

public class MermaidFilesystem{

	public enum FileType{
		PACK,
		FILE
	};

	public enum PackType{
		INTERNAL,
		EXTERNAL
	};
	
	private static boolean use_pack=true;
	private static String path="telrafen";
	private static AssetManager manager;
	private static HashMap<String,Chunk> chunks=new HashMap<String,Chunk>();
	
	
	/**
	 * initialisation du filesystem
	 * @param use_pack=si les fichiers se trouvent dans un .pack
	 * @param path=chemin où se trouvent les fichiers stockés sur le disque...
	 * @param manager=AssetManager android
	 */
	public static void init(boolean use_pack,String path,AssetManager manager){
		MermaidFilesystem.use_pack=use_pack;
		MermaidFilesystem.path=path;
		MermaidFilesystem.manager=manager;
		ChunkInternal.init(manager);
		ChunkExternal.init();
	}
	
	/**
	 * path à usage interne
	 */
	public static String getPath(){
		return path;
	}
	
	/**
	 * vérifie le md5 d'un pack externe ; un fichier .valid mémorise une vérification réussie
	 */
	public static boolean checkPack(PackType itype,String packfilename){
		try{
			DataInputStream is=null;
			File sd_dir=null;
			File sd_file=null;
			File sd_valid=null;
			int i=0;
			if(itype==PackType.INTERNAL){
				return true;
			}else{
				sd_dir=Environment.getExternalStorageDirectory();
				sd_file=new File(sd_dir,packfilename);
				sd_valid=new File(sd_dir,packfilename+".valid");
				if(sd_valid.exists()){
					return true;
				}
				is=new DataInputStream(new BufferedInputStream(new FileInputStream(sd_file)));
			}
			int md5=is.readInt();
			int nb_files=is.readInt();
			short md5sum_length=is.readShort();
			byte[] md5sumb=new byte[md5sum_length];
			is.read(md5sumb,0,md5sum_length);
			String md5sum=new String(md5sumb); 
			//il faut calculer le md5 du fichier
			MessageDigest digest;
			InputStream dis;
			try {
				digest = MessageDigest.getInstance("MD5");
				dis=new DigestInputStream(is, digest);
				byte[] buffer =new byte[1024];
				while(dis.read(buffer) != -1){
					//on lit
				}
				byte[] md5challenge=digest.digest();
				//on fait une chaine qui contient la valeur binaire...
				StringBuffer hexString = new StringBuffer();			
				for(i=0;i<md5challenge.length;i++){
					String val=Integer.toHexString(0xFF & md5challenge[i]);
					if(val.length()==1){
						hexString.append("0");
					}
					hexString.append(val);
				}
				String md5bogus=hexString.toString();
				if(md5bogus.trim().compareToIgnoreCase(md5sum.trim())!=0){
					is.close();
					return false;
				}
			} catch (Exception e) {
				is.close();
				return false;
			}
			is.close();
			try{
				sd_valid.createNewFile();
			}catch(IOException e){
				
			}
			return true;
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 *  charge un pack en mémoire pour générer les Chunks en conséquence
	 * @param itype
	 * @param packfilename
	 */
	public static void loadPack(PackType itype,String packfilename){
		if(!use_pack&&itype==PackType.INTERNAL){
			return;
		}
		if(!checkPack(itype,packfilename)){
			return;
		}
		DataInputStream is=null;
		File sd_dir=null;
		File sd_file=null;
		try {
			if(itype==PackType.INTERNAL){
				is=new DataInputStream(new BufferedInputStream(manager.open(packfilename),1024));
			}else{
				sd_dir=Environment.getExternalStorageDirectory();
				sd_file=new File(sd_dir,packfilename);
				is=new DataInputStream(new BufferedInputStream(new FileInputStream(sd_file)));
			}

			int max_index=is.readInt();
			int index=is.readInt();
			short md5key_length=is.readShort();
			byte[] md5keyb=new byte[md5key_length];
			is.read(md5keyb, 0, md5key_length);
			for(int k=0;k<max_index;k++){
				int data_index=is.readInt();
				short filename_length=is.readShort();
				byte[] filenameb=new byte[filename_length];
				is.read(filenameb,0,filename_length);
				String filename=new String(filenameb);
				int compressed_size=is.readInt();
				int size=is.readInt();
				if(itype==PackType.INTERNAL){
					chunks.put(filename,new ChunkInternal(packfilename,data_index+index,compressed_size,size));
				}else{
					chunks.put(filename,new ChunkExternal(packfilename,data_index+index,compressed_size,size));
				}
			}

			is.close();
		}catch(IOException e){
			error(packfilename,"loadpack");
		}
	}
	
	/**
	 * vrai si le fichier existe
	 * @param filename
	 */
	public static boolean exists(String filename){
		if(use_pack){
			Chunk chunk=chunks.get(filename);
			return chunk!=null;
		}else{
			File sd_dir=Environment.getExternalStorageDirectory();
			File sd_file=new File(sd_dir,getPath()+"/"+filename);
			return sd_file.exists();
		}
	}
	
	/**
	 * retourne un stream
	 * @param filename
	 * @param ram=uniquement dans le cas de pack sert à charger le fichier en mémoire
	 */
	public static MermaidStream getStream(String filename,boolean ram){
		if(use_pack){
			Chunk chunk=chunks.get(filename);
			return new MermaidStreamPack(filename,ram,chunk);
		}else{
			return new MermaidStreamFile(filename,ram);
		}
	}

	public static MermaidFileDescriptor getFD(String filename){
		if(use_pack){
			Chunk chunk=chunks.get(filename);
			return new MermaidFileDescriptorPack(filename,chunk);
		}else{
			return new MermaidFileDescriptorFile(filename);
		}
	}
	
	
	/**
	 * put all mermaid error into a unique crappy function...
	 */
	public static void error(String filename,String error){
		Debug.d("MERMAID FILESYSTEM ERROR", "usepack:"+use_pack+" filename:"+filename+" cause:"+error);
		StackTraceElement[] stack=Thread.currentThread().getStackTrace();
		for(StackTraceElement t:stack){
			Debug.d("STACK",""+t);
		}
		DestroyActivity.startErrorActivity();
		try{
			Thread.sleep(5000);
		}catch(Exception e){
			
		}
		System.exit(0);
		return;
	}
}
