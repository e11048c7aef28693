package eltavan.utility;

import java.io.File;

public class RiskEngineUtil {

	/**
	 * True quando il percorso non e' null e indica un file o una cartella esistente.
	 */
	public static boolean isValidPath(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * La classe con quel nome; un nome di nessuna classe diventa InstantiationException, cosi' chi
	 * la crea per riflessione lo tratta come ogni altro fallimento.
	 */
	public static Class<?> getClassByName(String nome) throws InstantiationException {
		try {
			return Class.forName(nome);
		} catch (ClassNotFoundException e) {
			InstantiationException ie = new InstantiationException("Classe non trovata: " + nome);
			ie.initCause(e);
			throw ie;
		}
	}
}
