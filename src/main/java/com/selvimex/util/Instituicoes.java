package com.selvimex.util;

import com.selvimex.config.instituicoes.IInstituicao;
import com.selvimex.model.Instituicao;

import java.util.ArrayList;

public final class Instituicoes {

    /**
     * Retorna a instituicao pelo seu id.
     *
     * @param instituicaoId - id da instituicao
     * @return Instituicao ou null - caso a instituicao nao tenha sido encontrada
     */
    public static Instituicao getInstituicao(int instituicaoId) {
        Instituicao instituicao = null;
        IInstituicao iInstituicao = getIInstituicao(String.valueOf(instituicaoId));
        if (iInstituicao != null)
            instituicao = iInstituicao.getInstituicao();
        return instituicao;
    }

    /**
     * Retorna todas as instituicoes configuradas, com ids consecutivos a partir de 1.
     *
     * @return ArrayList<Instituicao> - vazia caso nao exista nenhuma instituicao configurada
     */
    public static ArrayList<Instituicao> getAllInstituicoes() {
        ArrayList<Instituicao> listInstituicoes = new ArrayList<>();
        int instituicaoId = 1;
        while (true) {
            IInstituicao iInstituicao = getIInstituicao(String.valueOf(instituicaoId));
            if (iInstituicao != null) {
                listInstituicoes.add(iInstituicao.getInstituicao());
                instituicaoId++;
            } else
                break;
        }
        return listInstituicoes;
    }

    /**
     * Retorna as instituicoes listadas para o usuario utilizar.
     *
     * @return ArrayList<Instituicao> - vazia caso nao exista nenhuma instituicao listada
     */
    public static ArrayList<Instituicao> getInstituicoesListadas() {
        ArrayList<Instituicao> listInstituicoes = new ArrayList<>();

        int instituicaoId = 1;
        while (true) {
            IInstituicao iInstituicao = getIInstituicao(String.valueOf(instituicaoId));
            if (iInstituicao != null) {
                if (iInstituicao.isListada()) {
                    listInstituicoes.add(iInstituicao.getInstituicao());
                }
                instituicaoId++;
            } else
                break;
        }
        return listInstituicoes;
    }

    private static IInstituicao getIInstituicao(String instituicaoId) {
        IInstituicao iInstituicao = null;
        try {
            Class classe = Class.forName("com.selvimex.config.instituicoes.Instituicao" + instituicaoId);
            iInstituicao = (IInstituicao) classe.newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
        }
        return iInstituicao;
    }

}
