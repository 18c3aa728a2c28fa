package com.selvimex.net;

/**
 * Interface usada pelas AsyncTasks, para obterem resultados de uma conexão com
 * o servidor web.
 *
 */
public interface IConexaoServidor {

	/**
	 * Reports a message on its own, separate from the start and end callbacks.
	 */
	public void mostrarMensagem(String msg);

	/**
	 * executar quando a execução tiver começado. Pode-se mostrar um dialog para
	 * informar que uma operação está sendo executada.
	 * 
	 * @param msg
	 * @param cancelavel
	 */
	public void comecarExecucao(String msg, boolean cancelavel);

	/**
	 * executar quando a execução tiver terminado. Fecha o dialog.
	 *
	 * @param msg
	 * @param id
	 * @param dados
	 */
	public void terminarExecucao(String msg, int id, String dados);
	
}
